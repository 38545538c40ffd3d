/*
 * Forwards FocusState.hasFocus, which is true for the node or any child, to
 * onEpisodesFocusChanged.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.ui.focus.FocusState

internal class SeriesEpisodesFocusListener(
    private val onEpisodesFocusChanged: (Boolean) -> Unit
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        onEpisodesFocusChanged(state.hasFocus)
    }
}
