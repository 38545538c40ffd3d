/*
 * Renders the live TV browse screen in Compose from state held by BrowseViewModel. LiveTvTv shows
 * a spinner or an empty message, or else auto-plays the first channel and hands the list to
 * LiveTvContent. LiveTvContent lays out a channel list (only while the sidebar is visible) beside
 * a 16:9 preview of the playing channel and a program banner. Focusing a ChannelRow calls
 * onChannelFocused and clicking it calls onChannelSelected. The banner describes focusedChannel,
 * falling back to playingChannel, and reads that channel's program entries from the view model's
 * EPG cache.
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.elvania.iptv.R
import com.elvania.iptv.data.model.ContentItem

/**
 * Live TV screen: channel list while the sidebar is visible, with the
 * preview player on the right and the program info banner below it.
 */
@Composable
fun LiveTvTv(
    viewModel: BrowseViewModel,
    sidebarVisible: Boolean,
) {
    // The list is read from the view model on every recomposition, so the effect below and both
    // early returns react to the same snapshot.
    val items = viewModel.items

    // When we first land (no channel playing) auto-play the first channel.
    LaunchedEffect(items) {
        // The effect re-runs whenever the items instance changes, but it only plays a channel
        // while nothing is playing. Switching categories therefore leaves the current channel
        // playing rather than jumping to the new list's first entry.
        if (viewModel.playingChannel == null && items.isNotEmpty()) {
            viewModel.onChannelSelected(items.first())
        }
    }

    // This early return and the one below stop anything else from being composed. The effect above
    // is declared first, so it is still registered during loading and fires once items arrive.
    if (viewModel.itemsLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // The message is made focusable and given autoFocus(true) only while the sidebar is visible.
    // That is the same condition under which the channel list would otherwise take focus.
    if (items.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                viewModel.emptyMessage ?: "No hay canales en esta categoria.",
                color = MaterialTheme.colorScheme.onSurface.copy(0.6f),
                fontSize = 15.sp,
                modifier = if (sidebarVisible) Modifier.autoFocus(true).focusable() else Modifier,
            )
        }
        return
    }

    LiveTvContent(viewModel, items, sidebarVisible)
}

@Composable
private fun LiveTvContent(
    viewModel: BrowseViewModel,
    items: List<ContentItem>,
    sidebarVisible: Boolean,
) {
    // indexOfFirst returns -1 when focusedChannel is null or is not in this list, and
    // coerceAtLeast turns that into 0. For example, a focused channel from another category yields
    // -1, so the first row is used. The value is recomputed only when items changes.
    val initialIndex = remember(items) {
        items.indexOfFirst { it.id == viewModel.focusedChannel?.id }.coerceAtLeast(0)
    }
    // The state is remembered across recompositions, so scrolling survives sidebar toggles until
    // the items list changes.
    val listState = rememberLazyListState()
    // LazyColumn composes only the rows near the viewport. Scrolling to initialIndex when items
    // change brings that row, and its autoFocus modifier, into composition.
    LaunchedEffect(items) {
        listState.scrollToItem(initialIndex)
    }

    val playing = viewModel.playingChannel
    // Before any row has reported focus, the banner describes the playing channel instead of
    // showing nothing.
    val focused = viewModel.focusedChannel ?: playing

    // Layout:
    // lista de canales (cuando el sidebar está visible) | preview (16:9) arriba + banner abajo.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Botón delgado con gradiente + borde + icono de flecha IZQUIERDA,
        // mientras el sidebar es visible.
        if (sidebarVisible) {
            // The tab is declared before the Row, so the Row is drawn over it. The Row's 30dp
            // start padding keeps content clear of the 22dp-wide tab.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(22.dp).height(96.dp)
                    .shadow(elevation = 6.dp, shape = RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp))
                    .clip(RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xFF3F6FB8), Color(0xFF15305F)),
                        )
                    )
                    .border(1.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.KeyboardArrowLeft,
                    contentDescription = "Categorias",
                    modifier = Modifier.size(22.dp),
                    tint = Color.White,
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 30.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
                // Lista de canales con ancho fijo.
                if (sidebarVisible) {
                    // When the sidebar is hidden, this list is not composed, and the weighted
                    // preview column takes the full row width.
                    LazyColumn(
                        modifier = Modifier
                            .width(300.dp)
                            .fillMaxHeight(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Rows are keyed by item id, so ids must be unique within items, because
                        // LazyColumn rejects duplicate keys. isSelected marks the playing channel,
                        // while autoFocus is requested only for the row at initialIndex.
                        itemsIndexed(items, key = { _, item -> item.id }) { index, item ->
                            ChannelRow(
                                name = item.name,
                                isSelected = item.id == playing?.id,
                                modifier = Modifier.autoFocus(index == initialIndex),
                                onFocused = { viewModel.onChannelFocused(item) },
                                onClick = { viewModel.onChannelSelected(item) },
                            )
                        }
                    }
                }

                // Preview + banner on the right.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.Black),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The player is composed only while a channel is playing. Its URL comes
                        // from buildPlaybackUrl on each recomposition.
                        if (playing != null) {
                            LivePreviewPlayer(
                                url = viewModel.buildPlaybackUrl(playing),
                                modifier = Modifier.fillMaxSize(),
                            )
                        } else {
                            Text("Elige un canal con OK.", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // The banner gets the focused channel, which can differ from the one in the
                    // preview while the user browses the list.
                    LiveTvBanner(viewModel, focused)
                }
        }
    }
}

/**
 * Program info banner: rounded card with vertical gradient fill, gradient
 * border and inner glow, holding the channel's logo and name, the current
 * program (AHORA, with time range + progress bar) and the next one (SIGUE).
 */
@Composable
private fun LiveTvBanner(
    viewModel: BrowseViewModel,
    item: ContentItem?,
) {
    val shape = RoundedCornerShape(14.dp)
    // programs is empty when no channel is given or when the cache has no entry for it.
    val programs = item?.let { viewModel.epgCache[it.id] }.orEmpty()
    // nowIndex is -1 when no entry is flagged isNow, which leaves current null.
    val nowIndex = programs.indexOfFirst { it.isNow }
    val current = if (nowIndex >= 0) programs[nowIndex] else null
    // getOrNull yields null past the end. For example, with 3 programs and nowIndex 2, index 3
    // gives no SIGUE line. With nowIndex -1 this picks the first entry, but that branch never
    // reaches the display because current is null.
    val next = programs.getOrNull(nowIndex + 1)
    // The spinner applies only when the cache has no entry and the view model reports loading. A
    // cached empty list counts as loaded and shows the no-information text.
    val isLoadingEpg = item != null && viewModel.epgCache[item.id] == null && viewModel.isEpgLoading(item.id)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 14.dp, shape = shape)
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF24457A), Color(0xFF0B1730))
                )
            )
            .border(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.45f), Color.White.copy(alpha = 0.06f))
                ),
                shape = shape,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Brillo interior en la mitad superior.
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.5f)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.14f), Color.White.copy(alpha = 0.0f))
                    )
                )
        )

        // The content Row comes after the glow box, so it is drawn on top of the glow.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Logo del canal, tarjeta de 54dp.
            val posterShape = RoundedCornerShape(12.dp)
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .shadow(elevation = 6.dp, shape = posterShape, clip = false)
                    .clip(posterShape)
                    .background(
                        Brush.verticalGradient(listOf(Color(0xFF1B2F55), Color(0xFF0A1428)))
                    )
                    .border(1.dp, Color.White.copy(alpha = 0.25f), posterShape),
                contentAlignment = Alignment.Center,
            ) {
                // An empty poster URL becomes null, so the fallback painter shows without a load
                // attempt. The error painter covers loads that fail.
                AsyncImage(
                    model = item?.posterUrl?.takeIf { it.isNotEmpty() },
                    contentDescription = item?.name,
                    modifier = Modifier.fillMaxSize().padding(6.dp),
                    error = painterResource(R.drawable.poster_placeholder_wide),
                    fallback = painterResource(R.drawable.poster_placeholder_wide),
                    contentScale = ContentScale.Fit,
                )
            }

            Spacer(Modifier.width(16.dp))

            Column(Modifier.weight(1f)) {
                Text(
                    item?.name ?: "",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                // Branch order matters: loading is checked first, so the no-information text never
                // flashes while EPG data is pending.
                when {
                    isLoadingEpg -> CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    current == null -> Text(
                        "Sin informacion de programacion.",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 13.sp,
                    )
                    else -> {
                        ProgramLine(
                            badge = "AHORA",
                            isCurrent = true,
                            timeText = "${current.startText} - ${current.stopText}",
                            title = current.title,
                        )
                        // nowSec is in epoch seconds, so startEpoch and stopEpoch are compared as
                        // seconds. The value is recalculated only when the banner recomposes;
                        // nothing here makes the bar advance on its own.
                        val nowSec = System.currentTimeMillis() / 1000
                        // The minimum of 1 avoids dividing by zero when stop is not after start.
                        val total = (current.stopEpoch - current.startEpoch).coerceAtLeast(1L)
                        // Worked example: start 1000, stop 4600, now 1900 gives total 3600 and
                        // elapsed 900, so progress is 0.25. Times before the start or after the
                        // end clamp to 0 or 1.
                        val progress = ((nowSec - current.startEpoch).toFloat() / total)
                            .coerceIn(0f, 1f)
                        Spacer(Modifier.height(4.dp))
                        // Barra de progreso
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(Color.White.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The fill's width is the progress fraction of the track, so progress
                            // 0 draws no fill.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(progress)
                                    .fillMaxHeight()
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(
                                        Brush.horizontalGradient(
                                            listOf(Color(0xFF5CCCFF), Color(0xFF1280D6))
                                        )
                                    )
                            )
                        }
                        // The next program is shown only inside the branch with a current program,
                        // and only when an entry follows it.
                        if (next != null) {
                            Spacer(Modifier.height(5.dp))
                            ProgramLine(
                                badge = "SIGUE",
                                isCurrent = false,
                                timeText = "${next.startText} - ${next.stopText}",
                                title = next.title,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One row inside the banner.
 * Badge "AHORA" (gradiente azul) or "SIGUE" (blanco translúcido) + hora + título.
 */
@Composable
private fun ProgramLine(badge: String, isCurrent: Boolean, timeText: String, title: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Badge: 10sp bold, padding 2dp/7dp, radio 5dp
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(5.dp))
                .let {
                    // The brush is chosen inside let so a single modifier chain serves both badge
                    // styles. The padding comes after the background, so it sits inside the
                    // painted area.
                    if (isCurrent) it.background(
                        Brush.verticalGradient(listOf(Color(0xFF5CCCFF), Color(0xFF1280D6)))
                    ) else it.background(
                        Brush.verticalGradient(
                            listOf(Color.White.copy(alpha = 0.25f), Color.White.copy(alpha = 0.10f))
                        )
                    )
                }
                .padding(horizontal = 7.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                badge,
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.width(8.dp))

        // hora: 12sp
        Text(
            timeText,
            color = Color.White.copy(alpha = if (isCurrent) 0.9f else 0.6f),
            fontSize = 12.sp,
        )

        Spacer(Modifier.width(8.dp))

        // titulo: 13sp. Dos variantes según current/next:
        val titleAlpha = if (isCurrent) 1.0f else 0.7f
        val titleWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
        // weight(1f) gives the title whatever width the badge and time leave, so only the title is
        // ellipsized. A blank title shows a placeholder instead.
        Text(
            title.ifBlank { "Sin titulo" },
            modifier = Modifier.weight(1f),
            color = Color.White.copy(alpha = titleAlpha),
            fontSize = 13.sp,
            fontWeight = titleWeight,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Reports focus and clicks back through the two callbacks. The row highlights focus through its
 * background instead of a ripple, since indication is null.
 */
@Composable
private fun ChannelRow(name: String, isSelected: Boolean, modifier: Modifier, onFocused: () -> Unit, onClick: () -> Unit) {
    // clickable is the row's focus target and reports to this source, so the focus state read here
    // is the row's own focus.
    val source = remember { MutableInteractionSource() }
    val isFocused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    // Focus takes priority over selection, so the focused row shows the primary color even when it
    // is the playing channel.
    val bg = when {
        isFocused -> MaterialTheme.colorScheme.primary
        isSelected -> MaterialTheme.colorScheme.surfaceVariant
        else -> Color.Transparent
    }
    // onFocusChanged sits before clickable in the chain, so it sees the clickable's focus. The
    // isFocused check means onFocused runs only when focus is gained, not on the initial or lost
    // state.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(shape)
            .background(bg)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The playing channel gets a play-symbol prefix, and it stays bold even when unfocused.
        Text(
            text = if (isSelected) "▶  $name" else name,
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.85f),
            fontSize = 14.sp,
            fontWeight = if (isFocused || isSelected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
