/*
 * Click action that routes an item by its kind string: movies and series open their detail views,
 * live items start playback, and any other kind does nothing.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.ContentItem

internal class ContentKindAction(
    private val item: ContentItem,
    private val viewModel: BrowseViewModel
) : () -> Unit {
    override fun invoke() {
        when (item.kind) {
            "movie" -> viewModel.openMovieDetail(item)
            "series" -> viewModel.openSeriesDetail(item)
            "live" -> viewModel.playLive(item)
        }
    }
}
