/*
 * Ignores its argument and gives null for every input, null included.
 */
package com.elvania.iptv.ui.browse

object MobileChannelListItemsDefault : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
