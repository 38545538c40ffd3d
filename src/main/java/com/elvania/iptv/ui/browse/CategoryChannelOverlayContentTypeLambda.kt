/*
 * Gives every index a null content type; out-of-range indices still throw.
 */
package com.elvania.iptv.ui.browse

private class CategoryChannelOverlayContentTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
