/*
 * Draws a TV program guide with a preview panel of the playing channel at the top, a time-scale
 * header, and a lazy list of channel rows whose program blocks sit on a shared six-hour axis.
 * GuideScreenTv fixes the axis start at the current half hour. It passes that start and a single
 * ScrollState to the header and to every ChannelTimelineRow, so all strips scroll together. Each
 * row requests its EPG shortly after it is composed and reports focus back to the view model. The
 * view model's focused channel then picks the program shown in the preview. D-pad up on the first
 * row or down on the last row wraps focus to the other end through FocusRequesters attached to
 * those rows.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.elvania.iptv.R
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.EpgProgram
import com.elvania.iptv.ui.theme.PrimaryBlue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Franja de programación que se muestra por canal (en minutos). */
private const val TIMELINE_SPAN_MIN = 6 * 60
private val ROW_HEIGHT = 44.dp
private val HEADER_HEIGHT = 34.dp
/**
 * Used both by the header's left cell and by each row's name cell, so every horizontal strip
 * starts at the same x position.
 */
private val CHANNEL_COL_WIDTH = 220.dp
/**
 * At 3.dp per minute the full 360-minute strip is 1080.dp wide, and a 30-minute slot is 90.dp.
 */
private val MINUTE_WIDTH = 3.dp

/**
 * Guía: cada canal tiene una fila horizontal con sus programas en bloques sobre una línea de
 * tiempo, con un indicador "ahora". Arriba hay una vista previa del canal en vivo.
 */
@Composable
fun GuideScreenTv(viewModel: BrowseViewModel) {
    // Epoch seconds floored to a multiple of 1800. For example, 10:47:12 becomes 10:30:00. It is
    // remembered without a key, so the axis does not advance while the screen stays composed.
    val startEpoch = remember { (System.currentTimeMillis() / 1000 / 1800) * 1800 }
    // Minutes from the axis start to the moment of first composition. Because of the floor above,
    // this falls between 0 and 30; 10:47:12 gives about 17.2. It is also remembered, so the now
    // line stays fixed.
    val nowMinutes = remember { (System.currentTimeMillis() / 1000 - startEpoch) / 60f }

    // One ScrollState is shared by the header strip and every row strip, so scrolling any of them
    // moves all of them by the same pixel offset.
    val scrollState = rememberScrollState()
    // Ancho visible de la franja, para pintar solo los programas cercanos a lo visible.
    val viewportWidthPx = remember { mutableStateOf(0) }

    // Foco: comienza en el canal enfocado (o el primero si no hay ninguno).
    val channelListState = rememberLazyListState()
    // The key handler is not a suspend context, so the scroll-then-focus jumps are launched in
    // this scope.
    val focusScope = rememberCoroutineScope()
    // Attached only to the row at index 0. lastChannelFocus below is attached only to the row at
    // lastIndex; the wrap-around keys use both.
    val firstChannelFocus = remember { FocusRequester() }
    val lastChannelFocus = remember { FocusRequester() }
    // One requester per position, rebuilt whenever the items list instance changes, so indexes
    // always line up with the current list.
    val itemFocusRequesters = remember(viewModel.items) { List(viewModel.items.size) { FocusRequester() } }
    // Initial focus is placed once for the life of this composition; later item changes do not
    // steal focus again.
    var didRequestInitialFocus by remember { mutableStateOf(false) }
    // Reruns when the items list changes, but after the first non-empty list the flag makes every
    // later run return at once.
    LaunchedEffect(viewModel.items) {
        if (viewModel.items.isEmpty() || didRequestInitialFocus) return@LaunchedEffect
        didRequestInitialFocus = true
        val focusedId = viewModel.focusedChannel?.id
        // The index is -1 when no channel is focused or the focused id is not in the list; both
        // cases fall back to the first row.
        val index = if (focusedId != null) viewModel.items.indexOfFirst { it.id == focusedId } else -1
        if (index < 0) {
            // requestFocus throws when the requester is not yet attached to a composed node, so
            // the failure is swallowed instead of crashing.
            runCatching { firstChannelFocus.requestFocus() }
            return@LaunchedEffect
        }
        // The target row is scrolled into view first so the lazy list composes it and its
        // requester is attached before focus is requested.
        channelListState.scrollToItem(index)
        runCatching { itemFocusRequesters[index].requestFocus() }
    }

    // Vista previa del canal reproducido; la ficha muestra el canal enfocado.
    Column(Modifier.fillMaxSize()) {
        // The current program comes from the focused channel's cached EPG, not the playing
        // channel's. It is null when that cache entry is missing or no entry has isNow set.
        val previewProgram = viewModel.focusedChannel?.let { viewModel.epgCache[it.id] }?.firstOrNull { it.isNow }
        // Null when nothing is playing, which switches the panel from the live player to a poster
        // image.
        val previewUrl = viewModel.playingChannel?.let { viewModel.buildPlaybackUrl(it) }
        // The lambda is remembered per view model, so each recomposition passes the same instance.
        val openFullscreen = remember(viewModel) { { viewModel.expandGuidePreview() } }
        GuidePreviewPanel(
            channel = viewModel.playingChannel,
            focusedChannel = viewModel.focusedChannel,
            program = previewProgram,
            url = previewUrl,
            onOpenFullscreen = openFullscreen
        )

        // The loading state takes precedence over the empty message; the header and list appear
        // only when neither applies.
        when {
            viewModel.itemsLoading -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            viewModel.emptyMessage != null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(viewModel.emptyMessage.orEmpty(), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            else -> {
                // Encabezado con la escala de horas (alineado con la franja de programación).
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(HEADER_HEIGHT)
                        .background(MaterialTheme.colorScheme.background),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This cell has the same width as the row name cells, so the hour labels line
                    // up with the program strips below.
                    Box(
                        Modifier
                            .width(CHANNEL_COL_WIDTH)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.surface),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Formatted once when first composed, so the label shows the time the
                        // guide opened, not a live clock.
                        val today = remember { SimpleDateFormat("EEE d MMM, HH:mm", Locale.getDefault()).format(Date()) }
                        Text(
                            today,
                            modifier = Modifier.padding(horizontal = 12.dp),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            fontSize = 12.sp
                        )
                    }
                    // This header strip scrolls with the shared state. Its measured width in
                    // pixels is stored so that rows can skip blocks far outside the visible range.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .horizontalScroll(scrollState)
                            .background(MaterialTheme.colorScheme.background)
                            .onSizeChanged { viewportWidthPx.value = it.width },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The scrollable content is 3.dp × 360 = 1080.dp, the same width as each
                        // row's strip.
                        Box(Modifier.width(MINUTE_WIDTH * TIMELINE_SPAN_MIN).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                            // Marcas cada 30 min sobre el mismo eje que usan las filas de canal.
                            Row(
                                Modifier.fillMaxHeight(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Produces 12 labels (minutes 0, 30, …, 330). Each sits in a 90.dp
                                // box, so label i starts at i × 90.dp, matching minute ×
                                // MINUTE_WIDTH in the rows.
                                for (minute in 0 until TIMELINE_SPAN_MIN step 30) {
                                    Box(Modifier.width(MINUTE_WIDTH * 30).fillMaxHeight(), contentAlignment = Alignment.CenterStart) {
                                        Text(
                                            formatClock(startEpoch + minute * 60L),
                                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                            // Composed after the labels, so it draws above them in the same Box.
                            NowLine(nowMinutes)
                        }
                    }
                }

                // Filas de canales con su programación a lo largo de la franja.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        // Al llegar al primer/último canal, las flechas arriba/abajo saltan
                        // al otro extremo de la lista.
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown || viewModel.items.isEmpty()) {
                                // Key-up events, and any key when the list is empty, pass through
                                // so normal focus traversal handles them.
                                return@onPreviewKeyEvent false
                            }
                            // The end-of-list check uses the view model's focused channel id
                            // rather than querying the actual focus owner.
                            val focused = viewModel.focusedChannel?.id
                            when (event.key) {
                                // Up on the first channel consumes the event and jumps to the last
                                // row. It scrolls first so that row is composed before
                                // lastChannelFocus is requested.
                                Key.DirectionUp -> if (focused != null && focused == viewModel.items.first().id) {
                                    focusScope.launch {
                                        channelListState.scrollToItem(viewModel.items.lastIndex)
                                        runCatching { lastChannelFocus.requestFocus() }
                                    }
                                    true
                                } else false
                                // Down on the last channel mirrors the case above: it scrolls to 0
                                // and then focuses the first row.
                                Key.DirectionDown -> if (focused != null && focused == viewModel.items.last().id) {
                                    focusScope.launch {
                                        channelListState.scrollToItem(0)
                                        runCatching { firstChannelFocus.requestFocus() }
                                    }
                                    true
                                } else false
                                else -> false
                            }
                        },
                    state = channelListState
                ) {
                    // Items are keyed by channel id, and LazyColumn requires unique keys, so each
                    // id in the list must be distinct.
                    itemsIndexed(viewModel.items, key = { _, it -> it.id }) { index, item ->
                        val programs = viewModel.epgCache[item.id]
                        // A missing cache entry (null) shows a spinner, while an empty list shows
                        // the no-data text. The three focus requesters are applied through the
                        // modifier, which lands on the focusable name cell, so focus requests
                        // target that cell.
                        ChannelTimelineRow(
                            channel = item,
                            programs = programs,
                            loading = programs == null,
                            startEpoch = startEpoch,
                            nowMinutes = nowMinutes,
                            scrollState = scrollState,
                            viewportWidth = viewportWidthPx.value,
                            selected = item.id == viewModel.focusedChannel?.id,
                            onFocused = {
                                viewModel.focusChannel(item)
                                runCatching { viewModel.requestEpg(item.id, item.streamId) }
                            },
                            onClick = { viewModel.expandGuidePreview() },
                            ensureLoaded = { runCatching { viewModel.requestEpg(item.id, item.streamId) } },
                            modifier = Modifier
                                .then(itemFocusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier)
                                .then(if (index == 0) Modifier.focusRequester(firstChannelFocus) else Modifier)
                                .then(if (index == viewModel.items.lastIndex) Modifier.focusRequester(lastChannelFocus) else Modifier)
                        )
                    }
                }
            }
        }
    }
}

/** Línea vertical "ahora" sobre la franja de programación. */
@Composable
private fun NowLine(nowMinutes: Float) {
    // Nothing is drawn when the time lies outside 0–360 minutes. Since nowMinutes starts between 0
    // and 30, the line normally shows.
    if (nowMinutes < 0f || nowMinutes > TIMELINE_SPAN_MIN) return
    // The x offset is 3.dp per minute; for example, 17.2 minutes gives 51.6.dp from the strip
    // start.
    Box(
        Modifier
            .offset(x = MINUTE_WIDTH * nowMinutes)
            .width(2.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.primary)
    )
}

/**
 * Vista previa del canal en reproducción (arriba de la guía) con la ficha del canal enfocado
 * (o el reproducido, si no hay ninguno enfocado) y su programa actual.
 */
@Composable
private fun GuidePreviewPanel(
    channel: ContentItem?,
    focusedChannel: ContentItem?,
    program: EpgProgram?,
    url: String?,
    onOpenFullscreen: () -> Unit
) {
    // The text side prefers the focused channel and falls back to the playing one, while the video
    // box always uses the playing channel and URL.
    val infoChannel = focusedChannel ?: channel
    Row(
        Modifier
            .fillMaxWidth()
            .height(190.dp)
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The clickable modifier is added only when a URL exists, so the poster fallback cannot
        // open fullscreen.
        Box(
            modifier = Modifier
                .width(254.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black)
                // El cuadro de video es clicable para abrir la pantalla completa.
                .then(if (url != null) Modifier.clickable(onClick = onOpenFullscreen) else Modifier),
            contentAlignment = Alignment.TopStart
        ) {
            // With a URL, the live player fills the box with a fullscreen icon overlaid at the
            // bottom-end corner; otherwise the playing channel's poster is shown.
            if (url != null) {
                LivePreviewPlayer(
                    url,
                    modifier = Modifier.fillMaxSize()
                )
                Icon(
                    Icons.Filled.Fullscreen,
                    contentDescription = "Pantalla completa",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .size(20.dp),
                    tint = Color.White
                )
            } else {
                // An empty poster URL is turned into a null model so no empty request is made; the
                // wide placeholder covers both loading and error.
                AsyncImage(
                    model = channel?.posterUrl?.takeIf { it.isNotEmpty() },
                    contentDescription = channel?.name,
                    modifier = Modifier.fillMaxSize(),
                    placeholder = painterResource(R.drawable.poster_placeholder_wide),
                    error = painterResource(R.drawable.poster_placeholder_wide),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Spacer(Modifier.width(16.dp))
        Column(Modifier.fillMaxHeight().weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title uses the program title unless it is blank, then the channel name, then
                // a prompt when no channel exists at all.
                Text(
                    text = program?.title?.ifBlank { null } ?: infoChannel?.name ?: "Elige un canal",
                    modifier = Modifier.weight(1f),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Shows the logo only for a non-empty poster URL. The null check also lets the
                // call below use infoChannel without safe calls.
                if (infoChannel?.posterUrl?.isNotEmpty() == true) {
                    Spacer(Modifier.width(12.dp))
                    AsyncImage(
                        model = infoChannel.posterUrl,
                        contentDescription = infoChannel.name,
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White.copy(alpha = 0.08f))
                            .padding(6.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            // There are three cases: a program with a channel shows times and description, a
            // channel without a program shows a no-data line, and no channel shows navigation
            // help.
            if (infoChannel != null && program != null) {
                Spacer(Modifier.height(6.dp))
                // The difference is in epoch seconds, integer-divided to minutes. For example,
                // 3600 s gives 60 min, and a stop before the start clamps to 0.
                val durationMin = ((program.stopEpoch - program.startEpoch) / 60).coerceAtLeast(0)
                Text(
                    "${program.startText} – ${program.stopText}   ·   $durationMin min",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    fontSize = 13.sp
                )
                // The description and its spacer appear only when the text is non-blank.
                if (!program.description.isBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        program.description,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }
            } else if (infoChannel != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Sin datos de programación para este canal.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 13.sp
                )
            } else {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Navega la lista y presiona OK para ver el canal en vivo.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 13.sp
                )
            }
            // The fullscreen hint appears only while a preview is playing, matching when the video
            // box is clickable.
            if (url != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Presiona OK sobre la vista previa para verlo a pantalla completa.",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Fila de canal con su franja de programación. Los bloques de programa se posicionan según su
 * hora de inicio y fin dentro de la franja de [TIMELINE_SPAN_MIN] minutos.
 */
@Composable
internal fun ChannelTimelineRow(
    channel: ContentItem,
    programs: List<EpgProgram>?,
    loading: Boolean,
    startEpoch: Long,
    nowMinutes: Float,
    scrollState: ScrollState,
    viewportWidth: Int,
    selected: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    ensureLoaded: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A single interaction source feeds both clickable and focusable, so the collected focus state
    // reflects this cell's focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Pixels per minute at the current density, used to convert the scroll offset and viewport
    // width into minutes.
    val minuteWidthPx = with(LocalDensity.current) { MINUTE_WIDTH.toPx() }

    // Precarga con pequeño debounce al aparecer y avisa cuando la fila recibe el foco.
    LaunchedEffect(channel.id) {
        // Keyed on the channel id. If the row leaves composition within 200 ms, as during fast
        // scrolling, the effect is cancelled and no load is requested.
        delay(200)
        ensureLoaded()
    }
    // Fires on each transition into focus, updating the focused channel and requesting its EPG.
    // Losing focus does nothing.
    LaunchedEffect(focused) { if (focused) onFocused() }

    // The fixed name cell sits on the left and the scrollable strip fills the remaining width.
    Row(
        Modifier
            .fillMaxWidth()
            .height(ROW_HEIGHT),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Columna fija con el nombre del canal.
        Box(
            modifier
                .width(CHANNEL_COL_WIDTH)
                .fillMaxHeight()
                .background(if (focused) MaterialTheme.colorScheme.primary else if (selected) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .focusable(interactionSource = interaction)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Text is white on the focused primary background, and bold for the selected channel
            // even when focus is elsewhere.
            Text(
                channel.name,
                color = if (focused) Color.White else MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }

        // Franja de programación (compartida visualmente con el encabezado).
        Box(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .horizontalScroll(scrollState)
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            // Same 1080.dp content width as the header, so blocks and labels share one axis.
            Box(Modifier.width(MINUTE_WIDTH * TIMELINE_SPAN_MIN).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                // The loading flag is set by the caller only when the programs list is null.
                if (loading) {
                    Box(Modifier.align(Alignment.CenterStart).padding(start = 12.dp), contentAlignment = Alignment.TopStart) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    }
                } else if (!programs.isNullOrEmpty()) {
                    // Ventana visible en minutos (con margen amplio), para no pintar bloques
                    // que están a horas de distancia.
                    val visibleFromMin = scrollState.value / minuteWidthPx - 120f
                    // The visible window is padded by 120 minutes on each side. For example, at 6
                    // px/min, a 900 px scroll and a 1200 px viewport give 30 to 470 minutes.
                    // Before the header is measured, the viewport width is 0, so the window is
                    // just ±120 minutes around the scroll position.
                    val visibleToMin = (scrollState.value + viewportWidth) / minuteWidthPx + 120f
                    for (p in programs) {
                        val startMin = (p.startEpoch - startEpoch) / 60f
                        val stopMin = (p.stopEpoch - startEpoch) / 60f
                        // Programs lying wholly outside the padded window are skipped without
                        // composing a block.
                        if (stopMin < visibleFromMin || startMin > visibleToMin) continue
                        // Each block positions itself with an absolute x offset inside the
                        // stacking Box, so list order does not affect layout.
                        ProgramBlock(p, startEpoch)
                    }
                } else {
                    Text(
                        "Sin datos de programación",
                        modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        fontSize = 12.sp
                    )
                }
                // Composed after the blocks, so the now line draws above them.
                NowLine(nowMinutes)
            }
        }
    }
}

/** Bloque de un programa posicionado sobre la línea de tiempo según su hora de inicio/fin. */
@Composable
private fun ProgramBlock(program: EpgProgram, startEpoch: Long) {
    val startMin = (program.startEpoch - startEpoch) / 60f
    val stopMin = (program.stopEpoch - startEpoch) / 60f
    // Blocks wholly before the axis start or at or after its 360-minute end are not drawn.
    if (stopMin <= 0f || startMin >= TIMELINE_SPAN_MIN) return
    // For example, a program starting 20 minutes before the axis and lasting 50 minutes has start
    // −20 and stop 30, which clamps to 0–30 and gives a 90.dp block.
    val clampedStart = startMin.coerceAtLeast(0f)
    val clampedStop = stopMin.coerceAtMost(TIMELINE_SPAN_MIN.toFloat())
    // Blocks are at least 8 minutes (24.dp) wide, so very short programs stay visible. They may
    // then overlap the next block.
    val durationMin = (clampedStop - clampedStart).coerceAtLeast(8f)

    // The outer padding leaves gaps between adjacent blocks. The inner padding keeps the title off
    // the rounded edges; the highlighted background marks the program flagged as current.
    Box(
        Modifier
            .offset(x = MINUTE_WIDTH * clampedStart)
            .width(MINUTE_WIDTH * durationMin)
            .fillMaxHeight()
            .padding(horizontal = 2.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(if (program.isNow) PrimaryBlue.copy(alpha = 0.7f) else MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            program.title,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Converts epoch seconds to milliseconds and formats the result in the device's default time zone,
 * creating a new formatter on each call.
 */
private fun formatClock(epochSeconds: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(epochSeconds * 1000))
