/*
 * Reports null as the content type for every index.
 */
package com.elvania.iptv.ui.browse

class BrowseGridItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
