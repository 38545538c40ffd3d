/*
 * Focus-change callback for a grid item: when a live item gains focus it records the item's name
 * and index and marks the live grid as focused. Focus loss and non-live items change nothing, so
 * the last values stay.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import com.elvania.iptv.data.model.ContentItem

internal class LiveFocusChangeHandler(
    private val item: ContentItem,
    private val index: Int,
    private val focusedLiveEventName: MutableState<String?>,
    private val focusedLiveIndex: MutableState<Int>,
    private val liveGridHasFocus: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        if (hasFocus && item.kind == "live") {
            focusedLiveEventName.value = item.name
            focusedLiveIndex.value = index
            liveGridHasFocus.value = true
        }
    }
}
