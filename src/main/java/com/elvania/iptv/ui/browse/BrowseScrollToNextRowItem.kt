/*
 * Scrolls the grid so next's row starts the viewport, then focuses next. Example: next 7,
 * gridColumns 3 gives row start 6. Focus errors are swallowed.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

suspend fun scrollToNextRowItem(
    gridState: LazyGridState,
    next: Int,
    gridColumns: Int,
    itemFocusRequesters: List<FocusRequester>,
    rowJumpInProgress: MutableState<Boolean>,
) {
    try {
        gridState.scrollToItem((next / gridColumns) * gridColumns)
        try {
            itemFocusRequesters[next].requestFocus()
        } catch (_: Throwable) {
        }
    } finally {
        // Runs even on failure or cancellation, so rowJumpInProgress never stays true.
        rowJumpInProgress.value = false
    }
}
