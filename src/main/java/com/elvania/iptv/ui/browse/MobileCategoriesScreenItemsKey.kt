package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.Category

/**
 * Maps a list position to the key of the category there.
 */
class MobileCategoriesScreenItemsKey(val key: (Category) -> Any?, val items: List<Category>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items' indices throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
