/*
 * Reports whether a category list has any entries, returning false when the list is empty.
 */
package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.Category

private suspend fun categoryListNotEmpty(newCategories: List<Category>): Boolean = newCategories.isNotEmpty()
