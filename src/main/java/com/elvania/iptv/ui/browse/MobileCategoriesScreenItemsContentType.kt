/*
 * Turns a list index into a content type value by looking up the Category at that index and
 * applying contentType to it.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.Category

class MobileCategoriesScreenItemsContentType(val contentType: (Category) -> Any?, val items: List<Category>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items' indices throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
