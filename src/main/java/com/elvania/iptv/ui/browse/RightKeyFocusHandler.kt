/*
 * Key handler that sends focus to the home carousel when Right is pressed on key-down and the view
 * model holds promo items.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class RightKeyFocusHandler(
    private val viewModel: BrowseViewModel,
    private val rowScope: RowScope,
    private val homeCarouselFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent) = event.type == KeyEventType.KeyDown &&
        event.key == Key.DirectionRight &&
        viewModel.promoItems.isNotEmpty().also {
            // With no promo items it returns false without requesting focus, so Right passes on; a
            // failed request is swallowed but still returns true.
            if (it) runCatching { homeCarouselFocusRequester.requestFocus() }
        }
}
