/*
 * Handles D-pad key-down events for one focused cell of a grid with a fixed column count, and
 * returns true when it consumes the key. Left on the first column hands control to onLeftEdge.
 * Right on the last column, Up and Down each start a coroutine on gridScope that scrolls the
 * target row into view and then requests focus on the target cell. The shared rowJumpInProgress
 * flag lets only one such jump run at a time, and a finally block clears it even if scrolling
 * throws.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * focusedIndex and gridColumns are fixed when the handler is built, so the handler only describes
 * the cell that was focused then. gridColumns must be nonzero because it is used with % and /.
 */
internal class GridKeyHandler(
    private val focusedIndex: Int,
    private val gridColumns: Int,
    private val onLeftEdge: () -> Unit,
    private val viewModel: BrowseViewModel,
    private val gridScope: CoroutineScope,
    private val rowJumpInProgress: MutableState<Boolean>,
    private val gridState: LazyGridState,
    private val itemFocusRequesters: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is handled, so each press acts once and key-up events pass through
        // unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when {
            // With 4 columns, indices 0, 4 and 8 are first-column cells, so Left from index 4
            // calls onLeftEdge instead of moving.
            event.key == Key.DirectionLeft && focusedIndex % gridColumns == 0 -> {
                onLeftEdge()
                true
            }
            // Right from the last column continues into the first cell of the next row: with 4
            // columns, index 7 goes to 8. The key is still consumed when no jump starts, for
            // example on the last item or while another jump is running.
            event.key == Key.DirectionRight && focusedIndex % gridColumns == gridColumns - 1 -> {
                val nextIndex = focusedIndex + 1
                if (!rowJumpInProgress.value && nextIndex < viewModel.items.size) {
                    rowJumpInProgress.value = true
                    gridScope.launch {
                        try {
                            // Scrolls to the first index of the target row: nextIndex 8 with 4
                            // columns gives row 2 and item 8.
                            val targetRow = nextIndex / gridColumns
                            gridState.scrollToItem(targetRow * gridColumns)
                            // runCatching discards any exception from indexing itemFocusRequesters
                            // or from requestFocus, so a failed focus request does not stop the
                            // flag reset.
                            runCatching { itemFocusRequesters[nextIndex].requestFocus() }
                        } finally {
                            rowJumpInProgress.value = false
                        }
                    }
                }
                true
            }
            // Up is handled only from the second row on; on the first row the key falls through to
            // false.
            event.key == Key.DirectionUp && focusedIndex >= gridColumns -> {
                if (!rowJumpInProgress.value) {
                    val targetIndex = focusedIndex - gridColumns
                    rowJumpInProgress.value = true
                    gridScope.launch {
                        try {
                            val targetRow = targetIndex / gridColumns
                            gridState.scrollToItem(targetRow * gridColumns)
                            runCatching { itemFocusRequesters[targetIndex].requestFocus() }
                        } finally {
                            rowJumpInProgress.value = false
                        }
                    }
                }
                true
            }
            // Down is handled only when a cell exists exactly one row below. With 10 items and 4
            // columns, index 5 moves to 9, but index 6 returns false.
            event.key == Key.DirectionDown && focusedIndex + gridColumns < viewModel.items.size -> {
                if (!rowJumpInProgress.value) {
                    val targetIndex = focusedIndex + gridColumns
                    rowJumpInProgress.value = true
                    gridScope.launch {
                        // Scroll the target row into view before moving focus into it.
                        try {
                            val targetRow = targetIndex / gridColumns
                            gridState.scrollToItem(targetRow * gridColumns)
                            runCatching { itemFocusRequesters[targetIndex].requestFocus() }
                        } finally {
                            rowJumpInProgress.value = false
                        }
                    }
                }
                true
            }
            else -> false
        }
    }
}
