/*
 * Click callback for a category entry: it selects that category in the view model, then sets the
 * navigation level to 2 only when the selected section's key is "guide"; for other sections the
 * level stays as it was.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import com.elvania.iptv.data.model.Category
import com.elvania.iptv.data.model.Section

internal class CategorySelectAction(
    private val viewModel: BrowseViewModel,
    private val category: Category,
    private val navLevel: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        viewModel.selectCategory(category.id)
        if (viewModel.sections[viewModel.selectedSectionIndex].key == "guide") {
            navLevel.value = 2
        }
    }
}
