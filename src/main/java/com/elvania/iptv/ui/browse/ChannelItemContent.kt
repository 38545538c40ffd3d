/*
 * Builds the body of one channel row in the guide's lazy list. It reads the channel at the given
 * index and gets its cached programs and EPG loading state from the view model. It also reads the
 * shared viewport width and whether the channel is playing. It passes these, with remembered
 * callbacks, to ChannelTimelineRow. The first and last rows also get the shared focus requesters
 * that the scroll-to-first and scroll-to-last helpers focus.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.elvania.iptv.data.model.ContentItem

/** Contenido de cada canal en la lista de la guía. */
private class ChannelItemContent(private val items: List<ContentItem>,
                                 private val viewModel: BrowseViewModel,
    private val originEpoch: Long,
    private val nowOffsetMin: Float,
    private val scrollState: ScrollState,
    private val itemFocusRequesters: List<FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val lastChannelFocusRequester: FocusRequester,
    private val guideViewportWidthPx: MutableState<Int>
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int
    ) {
        // An index outside items throws here, before any composition.
        val item = items[index]
        // State is read inside the lambda, so each recomposition sees the current cache, loading
        // flag and playing channel.
        val content: @Composable () -> Unit = {
        val list      = viewModel.epgCache[item.id]
        val epgLoading = viewModel.isEpgLoading(item.id)
        val viewportW = guideViewportWidthPx.value
        val isPlaying = item.id == viewModel.playingChannel?.id

        val onFocused = remember(viewModel, item) {
            { viewModel.onChannelFocused(item) }
        }
        val onSelected = remember(item, viewModel) {
            {
                // The check runs at click time, so it does not rely on the isPlaying value
                // captured when the row was composed.
                if (item.id == viewModel.playingChannel?.id) {
                    viewModel.expandGuidePreview()   // ya en reproducción: amplía la vista previa
                } else {
                    viewModel.onChannelSelected(item)
                }
            }
        }
        val onEpgLoad = remember(viewModel, item) {
            { viewModel.ensureEpgLoaded(item) }
        }

        val modifier = itemFocusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier
        ChannelTimelineRow(
            item, list, epgLoading, originEpoch,
            nowOffsetMin, scrollState, viewportW,
            isPlaying, onFocused, onSelected, onEpgLoad,
            modifier.then( when {
                // Index 0 is checked first, so a one-channel list gets only the first-channel
                // requester. The last-row test uses viewModel.items, not items.
                index == 0 -> Modifier.focusRequester(firstChannelFocusRequester)
                index == viewModel.items.size - 1 -> Modifier.focusRequester(lastChannelFocusRequester)
                else -> Modifier
            })
        )
        }
        // Runs the body with the caller's composer and a changed value of 0.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer?, Int) -> Unit).invoke(composer, 0)
    }
}
