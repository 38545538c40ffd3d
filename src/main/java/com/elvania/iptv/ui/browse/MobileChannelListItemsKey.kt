package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem
import kotlin.jvm.internal.Lambda

/**
 * Maps a list position to the key of the content item there.
 */
class MobileChannelListItemsKey(val key: (ContentItem) -> Any?, val items: List<ContentItem>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // A p1 outside items' indices throws IndexOutOfBoundsException.
        return key(items[p1])
    }
}
