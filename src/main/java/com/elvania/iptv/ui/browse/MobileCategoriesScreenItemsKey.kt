package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.Category
import kotlin.jvm.internal.Lambda

/**
 * Maps a list position to the key of the category there.
 */
class MobileCategoriesScreenItemsKey(val key: (Category) -> Any?, val items: List<Category>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // A p1 outside items' indices throws IndexOutOfBoundsException.
        return key(items[p1])
    }
}
