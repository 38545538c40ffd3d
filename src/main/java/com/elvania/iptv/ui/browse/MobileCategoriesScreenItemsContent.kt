package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.data.model.Category

/**
 * Draws one tappable category row at index. The click action is remembered keyed on
 * onSelectCategory and the category, so a new one is built only when either changes.
 */
class MobileCategoriesScreenItemsContent(val items: List<Category>, val onSelectCategory: (Category) -> Unit) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int): Unit {
        // Read before composing, so a bad index throws before any row is emitted.
        val category = items[index]
        // The row is composed through the caller's Composer, since invoke itself is not composable
        val content: @Composable () -> Unit = {
            val onClick = remember(onSelectCategory, category, { CategoryClickAction(onSelectCategory, category) })
            Row(modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable(onClick = onClick)
                .padding(horizontal = 18.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                content = {
                    Text(text = category.name,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp)
                })
        }
        // The cast relies on a composable lambda accepting a Composer and an Int at run time.
        // changed is not forwarded, and 0 is passed instead.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(composer, 0)
    }
}
