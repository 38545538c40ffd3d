package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.scrollToFirstChannelAndFocus(
    channelListState: LazyListState,
    firstChannelFocusRequester: FocusRequester
) {
    // The scroll finishes before the focus request, so the first row is composed and can carry its
    // requester.
    channelListState.scrollToItem(0)                                                          // sube al primer canal
    runCatching { firstChannelFocusRequester.requestFocus() }                                 // y mueve el foco; los fallos se ignoran
}
