package com.elvania.iptv.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elvania.iptv.data.model.ContentItem

/** Celda de canal del overlay de categorías: marca el canal actual y avisa del elegido. */
@Composable
internal fun CategoryChannelOverlayItem(
    index: Int,
    channel: ContentItem,
    channels: List<ContentItem>,
    currentIndex: MutableState<Int>,
    onPickChannel: (ContentItem, List<ContentItem>) -> Unit,
) {
    // Only the cell whose index matches the shared current index is marked.
    val selected = index == currentIndex.value
    ChannelLogoCell(
        channel,
        selected,
        {
            // The shared index is set before the callback runs, so the marking holds even if the
            // callback does not update it.
            currentIndex.value = index
            onPickChannel(channel, channels)
        },
    )
}
