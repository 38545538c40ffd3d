/*
 * Phone layout with two tabs. Canales drills from a category list into that category's channels,
 * and Guía shows GuideScreenMobile. The tab and the open category are stored in the view model as
 * mobileTab and mobileOpenCategory, so they outlast this composable leaving composition. Switching
 * tabs or opening a category also calls selectCategory: the open category for channels, ALL_ID for
 * the guide. Back closes an open category first, then asks to exit.
 */
package com.elvania.iptv.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.data.model.Category

/** Móvil: pestaña de canales (categorías, luego sus canales) y pestaña de guía. */
@Composable
fun BrowseScreenMobile(viewModel: BrowseViewModel, onExit: () -> Unit) {
    // Delegating to a property reference reads and writes viewModel.mobileTab directly; no local
    // state is kept.
    var tab by viewModel::mobileTab
    var openCategory by viewModel::mobileOpenCategory
    BackHandler {
        // Back order: with a category open in the channels tab, close it; in any other case,
        // including the guide tab, call onExit.
        if (tab == 0 && openCategory != null) openCategory = null else onExit()
    }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = {
                tab = 0
                openCategory?.let { viewModel.selectCategory(it.id) }
            }, text = { Text("Canales") })
            Tab(selected = tab == 1, onClick = {
                tab = 1
                viewModel.selectCategory(BrowseViewModel.ALL_ID)
            }, text = { Text("Guía") })
        }
        // Copied to a local val so the smart cast to non-null holds in the else branch; the
        // delegated property could change between reads.
        val category = openCategory
        when {
            tab == 1 -> GuideScreenMobile(viewModel)
            // Opens the category and selects it in the view model in the same click.
            category == null -> MobileCategoriesList(viewModel) {
                openCategory = it
                viewModel.selectCategory(it.id)
            }
            else -> MobileChannelList(viewModel, category) { openCategory = null }
        }
    }
}

@Composable
private fun MobileCategoriesList(viewModel: BrowseViewModel, onSelectCategory: (Category) -> Unit) {
    val categories = viewModel.categories
    // When emptyMessage is null, MobileMessage shows a spinner instead of text.
    if (categories.isEmpty()) {
        MobileMessage(viewModel.emptyMessage)
        return
    }
    // Keys come from category ids through MobileCategoriesScreenItemsKey; LazyColumn requires them
    // to be unique.
    val key = MobileCategoriesScreenItemsKey({ it.id }, categories)
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            categories.size,
            key = { key(it)!! },
            contentType = MobileCategoriesScreenItemsContentType(MobileCategoriesScreenItemsDefault, categories),
        ) { index ->
            MobileCategoriesScreenItemsContent(categories, onSelectCategory).invoke(this, index, currentComposer, 0)
        }
    }
}

@Composable
private fun MobileChannelList(viewModel: BrowseViewModel, category: Category, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Text(
            "←  ${category.name}",
            modifier = Modifier.fillMaxWidth().clickable(onClick = onBack).padding(16.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        val items = viewModel.items
        // Shows a spinner while loading. Once loaded, an empty list shows emptyMessage, or the
        // spinner again if that message is null.
        if (viewModel.itemsLoading || items.isEmpty()) {
            MobileMessage(if (viewModel.itemsLoading) null else viewModel.emptyMessage)
            // Returns only from the Column block, so the header with the back arrow stays visible.
            return@Column
        }
        // Keys come from item ids through MobileChannelListItemsKey; they must be unique within
        // the list.
        val key = MobileChannelListItemsKey({ it.id }, items)
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                items.size,
                key = { key(it)!! },
                contentType = MobileChannelListItemsContentType(MobileChannelListItemsDefault, items),
            ) { index ->
                MobileChannelListItemsContent(items, viewModel).invoke(this, index, currentComposer, 0)
            }
        }
    }
}

/** Mensaje centrado, o una rueda de carga si no hay mensaje. */
@Composable
private fun MobileMessage(message: String?) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // null means loading, since MobileChannelList passes null while itemsLoading is true.
        if (message == null) {
            CircularProgressIndicator()
        } else {
            Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        }
    }
}
