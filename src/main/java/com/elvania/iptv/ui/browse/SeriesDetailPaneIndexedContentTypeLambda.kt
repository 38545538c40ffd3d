package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.EpisodeUi

private class SeriesDetailPaneIndexedContentTypeLambda(
    private val items: List<EpisodeUi>,
) : (Int) -> Any? {
    // Every item shares the default null content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps out-of-range indexes throwing, as the key lambda does.
        items[index]
        return null
    }
}
