package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

/** Toque en un canal del móvil: lo reproduce a pantalla completa. */
class ChannelClickAction(
    private val viewModel: BrowseViewModel,
    private val item: ContentItem,
) : () -> Unit {
    override fun invoke() = viewModel.playLive(item)
}
