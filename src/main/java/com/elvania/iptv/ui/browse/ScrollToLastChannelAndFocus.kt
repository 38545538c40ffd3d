package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Baja al último canal y mueve el foco. */
private suspend fun CoroutineScope.scrollToLastChannelAndFocus(
    channelListState: LazyListState,
    viewModel: BrowseViewModel,
    lastChannelFocusRequester: FocusRequester
) {
    // With no channels the index is clamped to 0 instead of -1, so scrollToItem never gets a
    // negative index.
    channelListState.scrollToItem(index = (viewModel.items.size - 1).coerceAtLeast(0))
    runCatching { lastChannelFocusRequester.requestFocus() }   // foco en el último canal; los fallos se ignoran
}
