/*
 * Content-type function that reads items[index] but returns null for every index.
 */
package com.elvania.iptv.ui.browse

private class ItemsIndexedContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
