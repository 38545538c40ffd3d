package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elvania.iptv.data.model.ContentItem

/**
 * Adapts an item-aware span lambda to the (scope, index) form. The index must be within items.
 */
internal class MovieSeriesHeroGridSpan(
    private val span: (LazyGridItemSpanScope, Int, ContentItem) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<ContentItem>
) : (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): androidx.compose.foundation.lazy.grid.GridItemSpan =
        span(scope, index, items[index])
}
