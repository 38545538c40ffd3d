/*
 * Turns the grid's index-only key lookup into a keyFor call with that index and its item.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

internal class SportsLeagueItemsKey(
    private val keyFor: (Int, ContentItem) -> Any,
    private val items: List<ContentItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyFor(index, items[index])
}
