/*
 * Fills a lazy row with one poster cell per episode of a season, keyed by episode id so cells keep
 * their identity when the list changes. Each cell takes saved progress from the view model's
 * cache, opens episode detail when activated, and reports its season and episode index on gaining
 * focus.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.elvania.iptv.data.model.EpisodeUi
import com.elvania.iptv.data.model.SeasonUi

internal class EpisodeRowContent(
    private val episodesInSeason: List<EpisodeUi>,
    private val seasonIndex: Int,
    private val focusedSeasonIndex: Int,
    private val focusedEpisodeIndexInSeason: Int,
    private val viewModel: BrowseViewModel,
    private val season: SeasonUi,
    private val onEpisodeFocusChanged: (Int, Int) -> Unit,
    private val restoreFocusRequester: FocusRequester,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.itemsIndexed(
            items = episodesInSeason,
            key = { _, ep -> ep.id },
        ) { index, ep ->
            val isFocused = seasonIndex == focusedSeasonIndex && index == focusedEpisodeIndexInSeason
            val entry = viewModel.progressCache[viewModel.episodeContentId(ep)]
            val onOpen: () -> Unit = { viewModel.openEpisodeDetail(ep, season) }
            // Focus loss is ignored, so the stored position changes only when another cell gains
            // focus.
            val onFocus: (Boolean) -> Unit = { hasFocus ->
                if (hasFocus) onEpisodeFocusChanged(seasonIndex, index)
            }
            EpisodePosterCell(
                episode = ep,
                entry = entry,
                onOpen = onOpen,
                onFocusChanged = onFocus,
                modifier = Modifier
                    .width(190.dp)
                    .then(
                        if (isFocused) Modifier.focusRequester(restoreFocusRequester)
                        else Modifier
                    ),
            )
        }
    }
}
