package com.elvania.iptv.ui.browse

import kotlin.jvm.internal.Lambda

/**
 * Yields null for any argument, whatever its type.
 */
object MobileCategoriesScreenItemsDefault : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
