/*
 * Draws one sports-league grid cell as a PosterCell, linked to BrowseViewModel state. When a cell
 * gains focus, its index is stored in sportsLeagueFocusIndex. The cell whose index matches that
 * value gets the autoFocus flag. Selecting a cell shows it in the preview.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elvania.iptv.data.model.ContentItem

internal class SportsLeagueItemContent(
    private val items: List<ContentItem>,
    private val viewModel: BrowseViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        PosterCell(
            item = item,
            modifier =
                Modifier.autoFocus(
                    index == viewModel.sportsLeagueFocusIndex,
                ),
            onFocus = { focused ->
                if (focused) viewModel.sportsLeagueFocusIndex = index
            },
            onSelect = {
                if (viewModel.sportsPreview?.id == item.id) {
                    // Items are matched by id, so selecting the item already in the preview plays
                    // it live, and any other item replaces the preview.
                    viewModel.playLive(item)
                } else {
                    viewModel.changeSportsPreview(item)
                }
            },
        )
    }
}
