package com.elvania.iptv.ui.browse

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.EpgProgram

/** Vuelve a componer la fila de un canal de la guía con los valores capturados. */
private class GuideScreenTvRowLambda(
    private val item: ContentItem,
    private val programs: List<EpgProgram>?,
    private val epgLoading: Boolean,
    private val originEpoch: Long,
    private val nowOffsetMin: Float,
    private val scrollState: ScrollState,
    private val viewportWidthPx: Int,
    private val isPlaying: Boolean,
    private val onFocused: () -> Unit,
    private val onSelected: () -> Unit,
    private val onEpgLoad: () -> Unit,
    private val modifier: Modifier
) : Function2<Composer?, Int, Unit> {
    /**
     * changed is not passed on (0 is), and each call rebuilds the row only from the values
     * captured at construction; showing new programs, loading state or playing flag needs a new
     * instance.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        val content: @Composable () -> Unit = { ChannelTimelineRow(
            item,
            programs,
            epgLoading,
            originEpoch,
            nowOffsetMin,
            scrollState,
            viewportWidthPx,
            isPlaying,
            onFocused,
            onSelected,
            onEpgLoad,
            modifier
        ) }
        @Suppress("UNCHECKED_CAST")
        (content as (Composer?, Int) -> Unit).invoke(composer, 0)
    }
}
