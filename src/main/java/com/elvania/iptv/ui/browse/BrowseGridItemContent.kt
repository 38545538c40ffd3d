/*
 * Renders one poster cell of a lazy grid, the grid calling invoke with its scope and cell index.
 * Movies look up saved progress by their content id. Live cells use the shared liveGridHasFocus
 * and focusedLiveIndex states to ask for auto focus on the remembered cell, and a focus handler
 * writes those same states plus focusedLiveEventName.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.ProgressEntry

class BrowseGridItemContent(
    private val items: List<ContentItem>,
    private val viewModel: BrowseViewModel,
    private val firstItemFocusRequester: FocusRequester,
    private val liveGridHasFocus: MutableState<Boolean>,
    private val focusedLiveIndex: MutableState<Int>,
    private val focusedLiveEventName: MutableState<String?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
                    val item = items[index]
                    // Look up saved progress for movies only
                    val progress: ProgressEntry? = if (item.kind == "movie") {
                        // A missing cache entry yields null, so the cell gets no progress.
                        viewModel.progressCache[viewModel.movieContentId(item)]
                    } else null
                    PosterCell(
                        item = item,
                        modifier = Modifier
                            .let { base -> if (index == 0) base.focusRequester(firstItemFocusRequester) else base }
                            .autoFocus(shouldFocus = item.kind == "live" && liveGridHasFocus.value && index == focusedLiveIndex.value),
                        onFocus = remember(item, index) {
                            // Keyed on item and index, so the handler is rebuilt when the cell's
                            // position changes.
                            LiveFocusChangeHandler(item, index, focusedLiveEventName, focusedLiveIndex, liveGridHasFocus)
                        },
                        onSelect = remember(item, viewModel) {
                            ContentKindAction(item, viewModel)
                        },
                        progressEntry = progress,
                    )
    }
}
