/*
 * Gives the grid a key per index from that index and its item.
 */
package com.elvania.iptv.ui.browse

class BrowseGridItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
