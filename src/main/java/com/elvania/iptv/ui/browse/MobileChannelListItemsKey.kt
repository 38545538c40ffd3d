package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

/**
 * Maps a list position to the key of the content item there.
 */
class MobileChannelListItemsKey(val key: (ContentItem) -> Any?, val items: List<ContentItem>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items' indices throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
