package com.elvania.iptv.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

@Composable
private fun FullScreenPlayerScreen(
    isFromGuide: Boolean,
    backgroundColor: Long,
    accentColor: Long,
    title: String,
    subtitle: String,
    onSelect: (com.elvania.iptv.ui.tv.ChannelMenuItem) -> Unit,
    onClose: () -> Unit,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    showControls: Boolean,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    rootFocusRequester: FocusRequester,
    audioFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
}
