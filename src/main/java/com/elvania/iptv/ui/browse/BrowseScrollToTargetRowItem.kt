/*
 * Scrolls the grid to the first item of target's row, then requests focus on target, ignoring any
 * focus error.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

suspend fun scrollToTargetRowItem(
    gridState: LazyGridState,
    target: Int,
    gridColumns: Int,
    itemFocusRequesters: List<FocusRequester>,
    rowJumpInProgress: MutableState<Boolean>,
) {
    try {
        // Integer division rounds down: target 10 with 4 columns gives 8.
        val rowStart = (target / gridColumns) * gridColumns
        gridState.scrollToItem(rowStart)
        try {
            itemFocusRequesters[target].requestFocus()
        } catch (_: Throwable) {
        }
    } finally {
        // Cleared in finally, so an interrupted scroll still releases rowJumpInProgress.
        rowJumpInProgress.value = false
    }
}
