/*
 * Builds a lazy-list key by passing the index and the item found at that index to key.
 */
package com.elvania.iptv.ui.browse

private class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
