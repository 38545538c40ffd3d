/*
 * Renders the TV sports hub at one of two levels, chosen by whether the BrowseViewModel has a
 * league id set. With no league, up to fourteen categories fill a fixed mosaic of named slots
 * around a central live preview. With a league, a preview sits above a five-column grid of that
 * league's items. Both levels read and write shared view-model state: the preview item, the stored
 * focus indexes (-1 marks the hub), and the league selection that openSportsLeague changes.
 * Preview selection runs in LaunchedEffects keyed on the category or item list, and each does
 * nothing while a preview is already set.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.data.model.ContentItem

/**
 * Gradient pairs for tiles: SportsTile draws top to bottom with the first pair when unfocused and
 * the second pair when focused.
 */
private val TileTop = Color(0xFF4A78B8)
private val TileBottom = Color(0xFF183468)
private val TileFocusTop = Color(0xFF5CCCFF)
private val TileFocusBottom = Color(0xFF1280D6)

/** Orden de los slots del mosaico: T x4 arriba, L x3 + hub + R x3,
 *  B x4 abajo. */
private val SLOT_ORDER = listOf(
    "T0", "T1", "T2", "T3",
    "L0", "R0",
    "L1", "R1",
    "L2", "R2",
    "B0", "B1", "B2", "B3",
)

/**
 * Hub de deportes para TV. Dos niveles:
 *  - Sin liga elegida: mosaico de baldosas + hub central con el preview de un evento en vivo.
 *    OK en una baldosa abre esa liga.
 *  - Con liga elegida: preview arriba, título y grilla de eventos de la liga.
 */
@Composable
fun SportsHubTv(viewModel: BrowseViewModel) {
    // The branch is re-evaluated on every recomposition, so setting or clearing sportsLeagueId in
    // the view model switches between the mosaic and the league grid.
    if (viewModel.sportsLeagueId == null) SportsHub(viewModel) else SportsLeague(viewModel)
}

/**
 * Mosaic level: tiles for the leagues, with a hub in the middle that plays the preview and opens
 * it in playback on click.
 */
@Composable
private fun SportsHub(viewModel: BrowseViewModel) {
    // Only the first SLOT_ORDER.size (14) categories get a cell; any further categories are not
    // shown in the mosaic.
    val slots = viewModel.categories.take(SLOT_ORDER.size)

    // Preview = primer evento en vivo de las primeras ligas.
    LaunchedEffect(viewModel.categories) {
        // An existing preview is kept, so a change in the category list does not replace an event
        // already chosen.
        if (viewModel.sportsPreview != null) return@LaunchedEffect
        // Categories are scanned in list order, and the first non-null result from
        // firstLiveEventOf wins. If none returns an event, the preview stays null and the hub
        // shows its searching text.
        for (category in viewModel.categories.take(SLOT_ORDER.size)) {
            viewModel.firstLiveEventOf(category.id)?.let {
                viewModel.changeSportsPreview(it)
                return@LaunchedEffect
            }
        }
    }
    // With no categories, a spinner shows while categoriesLoading is true; otherwise the message
    // shows, made focusable so the screen still holds a focus target.
    if (slots.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (viewModel.categoriesLoading) {
                CircularProgressIndicator()
            } else {
                Text(
                    "No hay eventos deportivos marcados hoy.",
                    modifier = Modifier.autoFocus(true).focusable(),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 15.sp,
                )
            }
        }
        // Returning here skips the whole mosaic layout below.
        return
    }
    // Pairs each category with the slot name at the same position in SLOT_ORDER and keeps its list
    // index. Index 4 lands in L0 and index 5 in R0, so the side columns fill alternately. With 6
    // categories, T0–T3, L0 and R0 are filled and the other eight cells stay empty.
    val byNav = slots.mapIndexed { index, category -> SLOT_ORDER[index] to (index to category) }.toMap()
    val preview = viewModel.sportsPreview

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 14.dp),
    ) {
        val gap = 12.dp
        // Four tiles and three gaps span maxWidth. For example, with maxWidth 1000dp: tileW =
        // (1000 − 36) / 4 = 241dp, hubW = 494dp, hubH ≈ 277.9dp, tileH ≈ 84.6dp. The centre row,
        // tileW + gap + hubW + gap + tileW, also equals maxWidth.
        val tileW = (maxWidth - gap * 3) / 4
        // Hub: ancho de 2 columnas más el hueco entre ellas, en 16:9.
        val hubW = tileW * 2 + gap
        val hubH = hubW * 9f / 16f
        // Three side tiles plus two gaps equal hubH exactly, so the L and R columns line up with
        // the hub's top and bottom edges.
        val tileH = (hubH - gap * 2) / 3

        // Celda de alto fijo; vacía si el slot no tiene liga.
        @Composable
        fun slot(nav: String, modifier: Modifier) {
            // A cell with no category still takes tileH and its given width, so the mosaic keeps
            // its shape when fewer than 14 leagues exist.
            val entry = byNav[nav]
            Box(modifier = modifier.height(tileH), contentAlignment = Alignment.TopStart) {
                if (entry != null) {
                    val (index, category) = entry
                    // The focus request is keyed to the stored sportsHubFocusIndex. onFocused
                    // writes the index back, so the stored value follows the D-pad across
                    // recompositions.
                    SportsTile(
                        label = category.name,
                        modifier = Modifier.autoFocus(viewModel.sportsHubFocusIndex == index),
                        onFocused = { viewModel.sportsHubFocusIndex = index },
                        onClick = { viewModel.openSportsLeague(category) },
                    )
                }
            }
        }

        // Stacks, top to bottom: the T row, the centre row, the preview title and the B row, all
        // spaced by the same gap.
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Fila T: 4 baldosas
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top,
            ) {
                listOf("T0", "T1", "T2", "T3").forEach { nav ->
                    slot(nav, Modifier.width(tileW))
                }
            }
            // Centro: L x3 | HUB preview | R x3
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(gap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    listOf("L0", "L1", "L2").forEach { nav ->
                        slot(nav, Modifier.width(tileW))
                    }
                }
                // The hub uses -1 as its focus marker, which cannot clash with slot indexes 0–13.
                // A click does nothing while the preview is null.
                HubPreview(
                    item = preview,
                    modifier = Modifier
                        .width(hubW)
                        .height(hubH)
                        .autoFocus(viewModel.sportsHubFocusIndex == -1),
                    onFocused = { viewModel.sportsHubFocusIndex = -1 },
                    onClick = { preview?.let { viewModel.playLive(it) } },
                    model = viewModel,
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(gap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    listOf("R0", "R1", "R2").forEach { nav ->
                        slot(nav, Modifier.width(tileW))
                    }
                }
            }
            // Título del evento en preview, debajo del hub.
            Text(
                text = preview?.name ?: "",
                modifier = Modifier.width(hubW),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Fila B: 4 baldosas
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top,
            ) {
                listOf("B0", "B1", "B2", "B3").forEach { nav ->
                    slot(nav, Modifier.width(tileW))
                }
            }
        }
    }
}

/** Hub central = preview en vivo del evento elegido. */
@Composable
private fun HubPreview(
    item: ContentItem?,
    modifier: Modifier,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    model: BrowseViewModel,
) {
    // The same interaction source feeds clickable and collectIsFocusedAsState, so the border
    // reacts to this box's own focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    // Clip comes before background and border, so the black fill and the frame follow the rounded
    // corners. onFocusChanged reports only gaining focus.
    Box(
        modifier = modifier
            .clip(shape)
            .background(Color.Black)
            .border(if (focused) 4.dp else 0.dp, MaterialTheme.colorScheme.primary, shape)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (item != null) {
            // The playback URL is built from the item on each recomposition; with no item,
            // placeholder text fills the black box instead.
            LivePreviewPlayer(model.buildPlaybackUrl(item), Modifier.fillMaxSize())
        } else {
            Text("Buscando evento...", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
        }
    }
}

/** Baldosa: gradiente vertical, highlight superior, escala y sombra al foco. */
@Composable
private fun SportsTile(label: String, modifier: Modifier, onFocused: () -> Unit, onClick: () -> Unit) {
    // Same focus pattern as HubPreview: one interaction source drives both click handling and the
    // focused visuals.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // fillMaxSize fills the slot's tileW × tileH box. Scale is applied in graphicsLayer, so the
    // 1.05 growth on focus does not move neighbouring cells. Shadow comes before clip, so it is
    // drawn outside the rounded shape.
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = if (focused) 1.05f else 1f
                scaleY = if (focused) 1.05f else 1f
            }
            .shadow(if (focused) 12.dp else 5.dp, shape)
            .clip(shape)
            .background(Brush.verticalGradient(if (focused) listOf(TileFocusTop, TileFocusBottom) else listOf(TileTop, TileBottom)))
            .border(2.dp, if (focused) Color.White else Color.White.copy(alpha = 0.35f), shape)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Highlight superior.
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.5f)
                .align(Alignment.TopCenter)
                .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.28f), Color.White.copy(alpha = 0.03f)))),
        )
        // Labels wrap to at most two lines and end in an ellipsis, padded so text does not touch
        // the tile's rounded edges.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

// ----------------- EVENTOS DE UNA LIGA -----------------

@Composable
private fun SportsLeague(model: BrowseViewModel) {
    // League level: uses the view model's current item list for the chosen league.
    val items = model.items
    // Sin preview, se toma el primer evento de la liga.
    LaunchedEffect(items) {
        // Only when no preview is set does the first item become the preview. A preview already
        // set, from the hub or earlier, is kept. An empty list leaves it null.
        if (model.sportsPreview == null) {
            items.firstOrNull()?.let { model.changeSportsPreview(it) }
        }
    }
    // The title prefers the item at sportsLeagueFocusIndex. With 5 items, index 2 gives
    // items[2].name, while -1 or 7 makes getOrNull return null and falls back to the preview's
    // name, then to "".
    val sportsPreview = model.sportsPreview
    // El título sigue al evento enfocado; si no hay, el del preview.
    val liveTitle = items.getOrNull(model.sportsLeagueFocusIndex)?.name
        ?: sportsPreview?.name ?: ""
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Preview en vivo, 16:9.
        Box(
            Modifier
                .fillMaxWidth(0.46f)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            // Priority: a playing preview, then a spinner while itemsLoading, then the empty
            // message. The message requests focus only when the list is empty.
            if (sportsPreview != null) {
                LivePreviewPlayer(model.buildPlaybackUrl(sportsPreview), Modifier.fillMaxSize())
            } else if (model.itemsLoading) {
                CircularProgressIndicator()
            } else {
                Text(
                    "No hay eventos en esta liga por el momento.",
                    modifier = Modifier
                        .padding(16.dp)
                        .autoFocus(items.isEmpty())
                        .focusable(),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Sin preview se muestra el nombre de la liga.
        Text(
            text = if (sportsPreview != null) liveTitle else model.sportsLeagueName,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(10.dp))
        // weight(1f) gives the grid whatever height the preview and title leave, so its rows
        // scroll inside that space.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Keys join kind and id, so items with the same id but different kinds stay distinct.
            // Each cell's content comes from SportsLeagueItemContent, invoked with the grid item
            // scope and the index.
            itemsIndexed(items, key = { _, it -> "${it.kind}${it.id}" }) { index, item ->
                SportsLeagueItemContent(items, model)(this, index)
            }
        }
    }
}
