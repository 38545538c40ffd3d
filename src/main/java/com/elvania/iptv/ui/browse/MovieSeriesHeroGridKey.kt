/*
 * Turns a key function of index and item into the index-only key lambda, reading items[index] on
 * each call.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

internal class MovieSeriesHeroGridKey(
    private val key: (Int, ContentItem) -> Any,
    private val items: List<ContentItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
