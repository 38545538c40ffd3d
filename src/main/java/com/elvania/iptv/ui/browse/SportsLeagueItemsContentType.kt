/*
 * Returns null as the content type for every index, but reads items[index] first, so an
 * out-of-range index throws.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

internal class SportsLeagueItemsContentType(
    private val items: List<ContentItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
