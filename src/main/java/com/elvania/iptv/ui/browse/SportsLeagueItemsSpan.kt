/*
 * Adapts an item-aware span function to the grid's (scope, index) span lambda. Each call looks up
 * items[index] and passes scope, index and item to spanFor, then returns its span unchanged.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.elvania.iptv.data.model.ContentItem

internal class SportsLeagueItemsSpan(
    private val spanFor: (
        LazyGridItemSpanScope,
        Int,
        ContentItem,
    ) -> GridItemSpan,
    private val items: List<ContentItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = spanFor(scope, index, items[index])
}
