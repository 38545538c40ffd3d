/*
 * Renders one season as a bold header with its episode count, above a horizontal lazy row of the
 * episodes the view model returns for that season. The row passes its focus changes to
 * onEpisodesFocusChanged. It also sees D-pad Left before the episode items do, so it can hand
 * focus out of the panel at the row's start. The episode items themselves come from
 * EpisodeRowContent, which maps each item's focus report to (season, episodeIndex) and receives
 * the restore requester.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.data.model.SeasonUi

/** Temporada con su fila de episodios (LazyRow). restoreFocusRequester se aplica al episodio enfocado para restaurar el foco. */
@Composable
internal fun LazyItemScope.SeriesDetailEpisodeRowContent(
    items: List<SeasonUi>,
    index: Int,
    viewModel: BrowseViewModel,
    rowStates: List<LazyListState>,
    onEpisodesFocusChanged: (FocusState) -> Unit,
    focusedSeasonIndex: Int,
    focusedEpisodeIndexInSeason: Int,
    onLeftEdge: () -> Unit,
    onEpisodeFocusChanged: (SeasonUi, Int) -> Unit,
    restoreFocusRequester: FocusRequester,
) {
    val season = items[index]
    Column(Modifier) {
        Text(
            "${season.name} (${season.episodeCount} episodios)",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        val episodes = viewModel.episodesForSeason(season)
        // rowStates is indexed in step with items, so it needs at least index + 1 entries. Giving
        // each season its own state keeps that row's horizontal scroll position.
        val rowState = rowStates[index]
        LazyRow(
            state = rowState,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier
                .onFocusChanged { onEpisodesFocusChanged(it) }
                .onPreviewKeyEvent { event: KeyEvent ->
                    // Izquierda desde el primer episodio de la temporada enfocada sale del panel
                    if (event.type == KeyEventType.KeyDown &&
                        event.key == Key.DirectionLeft &&
                        index == focusedSeasonIndex &&
                        focusedEpisodeIndexInSeason == 0
                    ) {
                        // Fires only on KeyDown, only for the season currently focused, and only
                        // at its first episode. For example, with season 2 focused at episode 0,
                        // Left calls onLeftEdge. Returning true consumes the event so normal focus
                        // traversal does not also move.
                        onLeftEdge()
                        true
                    } else {
                        // Every other key event passes through for default handling. This covers
                        // KeyUp, Left from episode 3, and Left in a season that is not the focused
                        // one.
                        false
                    }
                },
            content = EpisodeRowContent(
                episodes, index, focusedSeasonIndex, focusedEpisodeIndexInSeason, viewModel, season,
                { _, episodeIndex -> onEpisodeFocusChanged(season, episodeIndex) }, restoreFocusRequester,
            ),
        )
    }
}
