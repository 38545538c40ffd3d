package com.elvania.iptv.ui.browse

import com.elvania.iptv.data.model.Category

/** Toque en una categoría del móvil: la entrega a onSelectCategory. */
class CategoryClickAction(
    private val onSelectCategory: (Category) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() = onSelectCategory(category)
}
