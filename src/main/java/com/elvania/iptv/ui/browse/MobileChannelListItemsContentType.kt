/*
 * Turns a list index into a content type value by looking up the ContentItem at that index and
 * applying contentType to it.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

class MobileChannelListItemsContentType(val contentType: (ContentItem) -> Any?, val items: List<ContentItem>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items' indices throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
