/*
 * Key handler that moves focus from the content back to the selected category when Left is pressed
 * on key-down. Outside the live section every Left press qualifies. The result is true exactly
 * when focus was requested, so only then is the event consumed.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.elvania.iptv.data.model.Section

internal class LeftKeyCategoryFocusHandler(
    private val section: Section,
    private val rowScope: RowScope,
    private val focusedLiveIndex: MutableState<Int>,
    private val selectedCategoryFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * If GRID_COLUMNS were 4, index 8 gives 8 % 4 = 0, so focus moves; index 9 gives 1, so false
     * is returned and the grid handles Left itself.
     */
    override fun invoke(event: KeyEvent) = event.type == KeyEventType.KeyDown &&
        event.key == Key.DirectionLeft &&
        (
            section.key != "live" ||
            // In the live section, only move to the categories from the first column.
            focusedLiveIndex.value % GRID_COLUMNS == 0
        ).also {
            // A failed focus request is ignored, but true is still returned.
            if (it) runCatching { selectedCategoryFocusRequester.requestFocus() }
        }
}
