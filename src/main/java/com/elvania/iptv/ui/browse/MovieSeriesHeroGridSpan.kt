/*
 * Turns a span function that also takes the item into a (scope, index) span lambda. It reads
 * items[index] on each call, so the span can depend on the item.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elvania.iptv.data.model.ContentItem

internal class MovieSeriesHeroGridSpan(
    private val span: (LazyGridItemSpanScope, Int, ContentItem) -> GridItemSpan,
    private val items: List<ContentItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
