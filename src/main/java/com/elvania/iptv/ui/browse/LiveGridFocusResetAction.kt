/*
 * Action that clears the live-grid focus flag, then selects the category unless a series is open
 * in the view model, in which case the selection is left unchanged.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import com.elvania.iptv.data.model.Category

internal class LiveGridFocusResetAction(
    private val viewModel: BrowseViewModel,
    private val category: Category,
    private val liveGridHasFocus: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        liveGridHasFocus.value = false
        if (viewModel.openSeries == null) viewModel.selectCategory(category.id)
    }
}
