/*
 * Consumes a Left key-down only when this season's row holds focus at its first episode, calling
 * onLeftEdge.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class LeftEdgeKeyHandler(
    private val seasonIndex: Int,
    private val focusedSeasonIndex: Int,
    private val focusedEpisodeIndexInSeason: Int,
    private val onLeftEdge: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionLeft) return false
        // Any other row or episode index returns false, leaving the event unconsumed.
        if (seasonIndex != focusedSeasonIndex || focusedEpisodeIndexInSeason != 0) return false
        onLeftEdge()
        return true
    }
}
