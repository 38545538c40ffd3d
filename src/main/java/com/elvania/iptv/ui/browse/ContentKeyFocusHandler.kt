/*
 * Key handler that pulls focus into the content area when a navigation key is pressed while the
 * content does not yet hold focus. It picks the first item when items exist, otherwise the
 * empty-state view when an empty message is set. It returns true, consuming the event, only when
 * such a target exists; with neither items nor a message it returns false.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.elvania.iptv.data.model.Section

internal class ContentKeyFocusHandler(
    private val viewModel: BrowseViewModel,
    private val section: Section,
    private val firstItemFocusRequester: FocusRequester,
    private val emptyStateFocusRequester: FocusRequester,
    private val boxScope: BoxScope,
    private val contentHasFocus: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Favorites and search show content without a selected category, so they pass even when
        // selectedCategoryId is null.
        val contentLoadedForSelectedCategory = viewModel.selectedCategoryId != null ||
            section.key == "favorites" ||
            section.key == "search"

        // Key-up events and keys outside this list return false and pass on to other handlers.
        return event.type == KeyEventType.KeyDown &&
            !contentHasFocus.value &&
            contentLoadedForSelectedCategory &&
            event.key in listOf(
                Key.DirectionUp,
                Key.DirectionDown,
                Key.DirectionLeft,
                Key.DirectionRight,
                Key.DirectionCenter,
                Key.Enter
            ) &&
            run {
                val target = when {
                    viewModel.items.isNotEmpty() -> firstItemFocusRequester
                    viewModel.emptyMessage != null -> emptyStateFocusRequester
                    else -> null
                }
                // A failed focus request is swallowed by runCatching, yet the event still counts
                // as consumed because a target existed.
                if (target != null) runCatching { target.requestFocus() }
                target != null
            }
    }
}
