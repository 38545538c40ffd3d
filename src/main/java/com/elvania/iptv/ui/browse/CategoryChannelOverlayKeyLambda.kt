/*
 * Adapts a two-argument key function to an index-only lookup by first reading items[index].
 */
package com.elvania.iptv.ui.browse

private class CategoryChannelOverlayKeyLambda(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
