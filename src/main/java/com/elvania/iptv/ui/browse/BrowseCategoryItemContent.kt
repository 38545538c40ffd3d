/*
 * Renders one category row of a lazy list as a SideItem, active when its id equals the view
 * model's selectedCategoryId; the list calls invoke with its scope and row index. When
 * selectOnFocus is false, the selected row, or row 0 if nothing is selected, asks for auto focus;
 * when true, no row does, and each row instead gets a focus callback sharing liveGridHasFocus.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.elvania.iptv.data.model.Category

class BrowseCategoryItemContent(
    private val items: List<Category>,
    private val viewModel: BrowseViewModel,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val selectOnFocus: Boolean,
    private val firstCategoryFocusRequester: FocusRequester,
    private val navLevel: MutableState<Int>,
    private val liveGridHasFocus: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
                    val category = items[index]
                    val isSelected = category.id == viewModel.selectedCategoryId
                    SideItem(
                        label = category.name,
                        isActive = isSelected,
                        onClick = remember(viewModel, category) {
                            // Keyed on viewModel and category only, so a new navLevel state object
                            // would not replace the remembered action.
                            CategorySelectAction(viewModel, category, navLevel)
                        },
                        modifier = when {
                            // Checked before the index test, so a selected row 0 gets
                            // selectedCategoryFocusRequester and never
                            // firstCategoryFocusRequester.
                            isSelected ->
                                Modifier
                                    .focusRequester(selectedCategoryFocusRequester)
                                    .autoFocus(shouldFocus = !selectOnFocus)
                            index == 0 ->
                                Modifier
                                    .focusRequester(firstCategoryFocusRequester)
                                    .autoFocus(shouldFocus = !selectOnFocus && viewModel.selectedCategoryId == null)
                            else -> Modifier
                        },
                        onFocus = if (selectOnFocus) remember(viewModel, category) {
                            // With selectOnFocus false, onFocus is null.
                            LiveGridFocusResetAction(viewModel, category, liveGridHasFocus)
                        } else null,
                    )
    }
}
