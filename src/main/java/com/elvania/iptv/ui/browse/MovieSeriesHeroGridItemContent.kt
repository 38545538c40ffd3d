/*
 * Builds the lazy-grid item for one index. It attaches focus requesters, asks for auto focus on
 * the remembered cell, reports focus changes back through onFocusedIndexChanged, and opens the
 * matching detail screen on select.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.elvania.iptv.data.model.ContentItem

/**
 * Hero grid cell showing the poster of one movie or series item.
 */
class MovieSeriesHeroGridItemContent(
    private val items: List<ContentItem>,
    private val viewModel: BrowseViewModel,
    private val firstItemFocusRequester: FocusRequester,
    private val itemFocusRequesters: List<FocusRequester>,
    private val focusedIndex: Int,
    private val hasFocus: Boolean,
    private val onFocusedIndexChanged: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Only movie items look up watch progress, keyed by viewModel.movieContentId; every other
        // kind passes null.
        val progress = if (item.kind == "movie") {
            viewModel.progressCache[viewModel.movieContentId(item)]
        } else null
        // Index 0 also gets firstItemFocusRequester. getOrNull leaves out the per-item requester
        // when itemFocusRequesters is shorter than items.
        val itemModifier = Modifier
            .then(if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier)
            .then(itemFocusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier)
        PosterCell(
            item = item,
            modifier = itemModifier.autoFocus(
                index == focusedIndex && hasFocus
            ),
            onFocus = { isFocused: Boolean ->
                if (isFocused) onFocusedIndexChanged(index)
            },
            onSelect = {
                if (item.kind == "movie") viewModel.openMovieDetail(item)
                else if (item.kind == "series") viewModel.openSeriesDetail(item)
            },
            progressEntry = progress
        )
    }
}
