/*
 * Maps a position to a list key by passing its index and item to key.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.EpisodeUi

private class SeriesDetailPaneIndexedKeyLambda(
    private val key: (Int, EpisodeUi) -> Any,
    private val items: List<EpisodeUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
