/*
 * Applies a channel picked in the category overlay: stores its index, makes channels the active
 * list, requests focus and closes the overlay.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.elvania.iptv.data.model.ContentItem

internal fun pickChannel(model: BrowseViewModel, currentIndex: MutableState<Int>, channelListState: MutableState<List<ContentItem>>, focusRequester: FocusRequester, showCategoryOverlay: MutableState<Boolean>, item: ContentItem, channels: List<ContentItem>) {
    // An item missing from channels gives -1, which is coerced to 0.
    currentIndex.value = channels.indexOf(item).coerceAtLeast(0)
    channelListState.value = channels
    focusRequester.requestFocus()
    showCategoryOverlay.value = false
}
