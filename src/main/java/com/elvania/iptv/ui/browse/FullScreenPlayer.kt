/*
 * Plays a PlaybackRequest full screen with an ExoPlayer and draws status text, controls, track
 * menus, a channel card, a next-episode card and a category/channel overlay over the video. Its
 * state lives in remembered MutableState values that are handed to the player listener, the key
 * handler and the helper functions at the bottom, which write them; the Box then redraws from
 * them. Player errors arrive as errorTick bumps that drive timed retries, and timers hide the
 * controls and the channel card. Channel and episode changes go through the view model, and a new
 * request passed in rebuilds the player and every state keyed on it.
 */
package com.elvania.iptv.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.PlaybackRequest
import com.elvania.iptv.ui.theme.PrimaryBlue
import kotlinx.coroutines.delay

/**
 * Number of retries after playback errors before the failure text is shown instead.
 */
private const val MAX_RECONNECT_ATTEMPTS = 3
/**
 * Shared backdrop color for the cards, the track menus and the control gradients.
 */
private const val SCRIM = 0xCC000000

/** Reproductor a pantalla completa de la PlaybackRequest que tiene el view model. */
@Composable
fun FullScreenPlayer(viewModel: BrowseViewModel, request: PlaybackRequest) {
    val context = LocalContext.current
    val isFromGuide = request.isFromGuide
    // Unkeyed states keep their value when a new request arrives while this composable stays in
    // the composition; only the ones keyed on request start fresh.
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    // Keyed on request, so each new request starts with no attempts, no error and empty tracks.
    val reconnectAttempts = remember(request) { mutableStateOf(0) }
    val reconnecting = remember(request) { mutableStateOf(false) }
    val errorTick = remember(request) { mutableStateOf(0) }
    val tracks = remember(request) { mutableStateOf(Tracks.EMPTY) }
    val showNextEpisodeOverlay = remember(request) { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(false) }
    val showAudioMenu = remember { mutableStateOf(false) }
    val showSubtitleMenu = remember { mutableStateOf(false) }
    val showCategoryOverlay = remember { mutableStateOf(false) }
    // The channel card opens on its own only for requests that come from the guide.
    val showChannelInfo = remember(request) { mutableStateOf(isFromGuide) }
    val controlsActivityTick = remember { mutableStateOf(0) }
    // Only live items are kept, taken from the view model's items once. Because the state is not
    // keyed, the list outlives requests until pickChannel replaces it.
    val channelListState = remember { mutableStateOf(viewModel.items.filter { it.kind == "live" }) }
    // -1 when the request has no channel or its channel is not in the list.
    val currentIndex = remember(request) { mutableStateOf(channelListState.value.indexOfFirst { it.id == request.channel?.id }) }
    val rootFocusRequester = remember { FocusRequester() }
    val audioFocusRequester = remember { FocusRequester() }
    val subtitleFocusRequester = remember { FocusRequester() }
    // toArgb gives an Int that is negative for opaque colors. Masking after toLong keeps just the
    // 32 ARGB bits as a non-negative Long, which is what the Long color parameters and Color(Long)
    // below take.
    val accent = PrimaryBlue.toArgb().toLong() and 0xFFFFFFFFL

    // A new player is built for each request and starts at the request's start position;
    // playWhenReady is set before prepare, so playback begins as soon as it is ready.
    val player = remember(request) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(request.url), request.startPositionMs)
            playWhenReady = true
            prepare()
        }
    }
    // The listener writes play, buffering, track, error and next-episode state back into these
    // MutableStates.
    val listener = remember(player) {
        FullScreenPlayerListener(
            isPlaying, reconnectAttempts, reconnecting, tracks, isFromGuide, viewModel, request, isBuffering,
            showNextEpisodeOverlay, errorTick,
        )
    }
    // Keyed on the player, so a new request attaches the listener to the new player. The returned
    // result's dispose runs when the player changes or the screen leaves the composition.
    DisposableEffect(player) {
        player.addListener(listener)
        PlayerDisposeResult(isFromGuide, request, player, viewModel, listener)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The player pauses when the app is stopped and resumes on start.
    DisposableEffect(lifecycleOwner, player) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) player.pause()
            if (event == Lifecycle.Event.ON_START) player.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposeResult(lifecycleOwner, observer)
    }
    // Each error is a new tick: retry after a growing pause until the attempts run out.
    LaunchedEffect(errorTick.value) {
        // Tick 0 is the initial value, which is not an error; the effect also runs at first
        // composition.
        if (errorTick.value == 0) return@LaunchedEffect
        if (reconnectAttempts.value < MAX_RECONNECT_ATTEMPTS) {
            reconnecting.value = true
            // The pause grows with each attempt: 2000 ms before the first retry, 4000 ms before
            // the second and 6000 ms before the third.
            delay(2000L * (reconnectAttempts.value + 1))
            // The count rises only after the pause, so during the wait the status text shows the
            // coming attempt, for example "intento 1 de 3" while attempts is still 0.
            reconnectAttempts.value += 1
            player.prepare()
            player.play()
        } else {
            // Once attempts reach the limit, clearing this lets the status switch to the failure
            // text.
            reconnecting.value = false
        }
    }
    // Either key restarts the effect, so each controlsActivityTick bump cancels the pending 6 s
    // wait and starts a new one.
    LaunchedEffect(showControls.value, controlsActivityTick.value) {
        if (showControls.value) {
            delay(6000)
            // Controls stay up while a track menu is open.
            if (!showAudioMenu.value && !showSubtitleMenu.value) {
                hideControls(showControls, showAudioMenu, showSubtitleMenu, rootFocusRequester)
            }
        }
    }
    LaunchedEffect(showChannelInfo.value) {
        if (showChannelInfo.value) {
            // Loading the EPG first lets the card below find the current program while it is
            // shown.
            request.channel?.let { viewModel.ensureEpgLoaded(it) }
            delay(5000)
            showChannelInfo.value = false
        }
    }
    // runCatching keeps a failed focus request from throwing.
    LaunchedEffect(Unit) { runCatching { rootFocusRequester.requestFocus() } }
    // Back closes the player.
    BackHandler { viewModel.closePlayer() }

    // Rebuilt on every composition with the current states. With no channel the id is empty, so
    // switchRelative finds no match and plays the first channel.
    val keyListener = FullScreenPlayerKeyListener(
        isFromGuide, { viewModel.closePlayer() }, player, showAudioMenu, audioFocusRequester, showSubtitleMenu,
        subtitleFocusRequester, showCategoryOverlay, rootFocusRequester, showChannelInfo, showNextEpisodeOverlay,
        showControls, viewModel, channelListState, request.channel?.id.orEmpty(), controlsActivityTick,
    )
    // Keys go to the focused root; a tap anywhere toggles the controls.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent(keyListener)
            .pointerInput(Unit) { detectTapGestures { showControls.value = !showControls.value } },
    ) {
        PlayerSurface(player, Modifier.fillMaxSize())
        // Reconnecting wins over failure, and the failure text needs at least one error plus
        // used-up attempts; for example attempts 1 while reconnecting shows "intento 2 de 3".
        val status = when {
            reconnecting.value -> "Reconectando… (intento ${reconnectAttempts.value + 1} de $MAX_RECONNECT_ATTEMPTS)"
            errorTick.value > 0 && reconnectAttempts.value >= MAX_RECONNECT_ATTEMPTS -> "No se pudo reproducir este contenido."
            else -> null
        }
        if (status != null) {
            Text(status, Modifier.align(Alignment.Center), color = Color.White, fontSize = 16.sp)
        } else if (isBuffering.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        // Drawn over the video. Each button press bumps controlsActivityTick through onSelect,
        // which restarts the hide timer.
        FullScreenPlayerScreen(
            isFromGuide = isFromGuide,
            backgroundColor = SCRIM,
            accentColor = accent,
            title = request.title,
            subtitle = request.subtitle,
            onSelect = { controlsActivityTick.value += 1 },
            onClose = { viewModel.closePlayer() },
            onAudio = { showAudioMenu.value = true },
            onSubtitles = { showSubtitleMenu.value = true },
            showControls = showControls.value,
            onPlayPause = { if (player.isPlaying) player.pause() else player.play() },
            onNext = { player.seekForward() },
            onPrevious = { player.seekBack() },
            rootFocusRequester = rootFocusRequester,
            audioFocusRequester = audioFocusRequester,
            subtitleFocusRequester = subtitleFocusRequester,
        )
        // Later Box children are drawn on top, so the menus lie above the controls.
        if (showAudioMenu.value) {
            TrackMenu("Audio", C.TRACK_TYPE_AUDIO, tracks.value, player, Color(accent)) {
                closeAudioMenu(showAudioMenu, audioFocusRequester)
            }
        }
        if (showSubtitleMenu.value) {
            TrackMenu("Subtítulos", C.TRACK_TYPE_TEXT, tracks.value, player, Color(accent)) {
                closeSubtitleMenu(showSubtitleMenu, subtitleFocusRequester)
            }
        }
        val channel = request.channel
        if (showChannelInfo.value && channel != null) {
            // The first program flagged as current, or null when the cache has none, which shows
            // the fallback text.
            val now = viewModel.epgCache[channel.id]?.firstOrNull { it.isNow }
            Column(Modifier.align(Alignment.BottomStart).playerCard()) {
                Text(channel.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    now?.let { "${it.startText} - ${it.stopText}  ${it.title}" } ?: "Sin información de programación.",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                )
            }
        }
        // peekNextEpisode returns season, episode and index in first, second and third, passed as
        // they are to playEpisode.
        val next = if (showNextEpisodeOverlay.value) viewModel.peekNextEpisode(request.contentId) else null
        if (next != null) {
            Column(Modifier.align(Alignment.BottomEnd).playerCard()) {
                Text("Siguiente episodio", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                Text(next.second.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    PlayerButton("Ver ahora", Color(accent), Modifier.autoFocus(true)) {
                        viewModel.playEpisode(next.first, next.second, next.third)
                    }
                    PlayerButton("Cerrar", Color(accent)) {
                        showNextEpisodeOverlay.value = false
                        // Closing the card brings the controls back.
                        showControls.value = true
                    }
                }
            }
        }
        // Drawn last, so the overlay covers everything else.
        if (showCategoryOverlay.value) {
            CategoryChannelOverlay(viewModel, channelListState, currentIndex, rootFocusRequester, showCategoryOverlay)
        }
    }
}

/** Tarjeta oscura y redondeada en una esquina del reproductor: la ficha del canal o el siguiente episodio. */
private fun Modifier.playerCard() = padding(32.dp).clip(RoundedCornerShape(10.dp)).background(Color(SCRIM)).padding(16.dp)

/** Menú de pistas de un tipo (audio o subtítulos); elegir una la fija en el reproductor. */
@Composable
private fun TrackMenu(title: String, type: Int, tracks: Tracks, player: ExoPlayer, accent: Color, onDone: () -> Unit) {
    // Only the groups of the requested track type are listed.
    val groups = tracks.groups.filter { it.type == type }
    Column(
        Modifier
            .fillMaxHeight()
            .width(300.dp)
            .background(Color(SCRIM))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The subtitle menu always offers turning the text type off, and that choice takes the
        // first focus.
        if (type == C.TRACK_TYPE_TEXT) {
            PlayerButton("Desactivados", accent, Modifier.autoFocus(true)) {
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(type, true).build()
                onDone()
            }
        } else if (groups.isEmpty()) {
            Text("Sin pistas disponibles.", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        groups.forEachIndexed { g, group ->
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // Falls back from label to language to a 1-based group.track number, for example
                // "Pista 1.2" for the second track of the first group.
                val label = format.label ?: format.language ?: "Pista ${g + 1}.${i + 1}"
                // Initial focus goes to the first track only in the audio menu; in the subtitle
                // menu it is already on the off option.
                val first = type != C.TRACK_TYPE_TEXT && g == 0 && i == 0
                PlayerButton(if (group.isTrackSelected(i)) "✓ $label" else label, accent, Modifier.autoFocus(first)) {
                    // The type is re-enabled, undoing an earlier off choice, and the override pins
                    // this single track for the type.
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(type, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                        .build()
                    onDone()
                }
            }
        }
    }
}

/** Overlay de la guía: categorías en vivo y la grilla de canales de la elegida. */
@Composable
private fun CategoryChannelOverlay(
    viewModel: BrowseViewModel,
    channelListState: MutableState<List<ContentItem>>,
    currentIndex: MutableState<Int>,
    rootFocusRequester: FocusRequester,
    showCategoryOverlay: MutableState<Boolean>,
) {
    // Starts at the view model's selected category, or at ALL_ID when none is selected.
    var categoryId by remember { mutableStateOf(viewModel.selectedCategoryId ?: BrowseViewModel.ALL_ID) }
    // Starts empty and reloads the list each time categoryId changes.
    val channels by produceState(emptyList<ContentItem>(), categoryId) { value = viewModel.liveChannels(categoryId) }
    Row(
        Modifier
            .fillMaxSize()
            .background(Color(0xE6000000))
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        LazyColumn(Modifier.width(240.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // onFocus also selects the category, so moving along the column with the D-pad
            // refreshes the grid without a click.
            items(viewModel.categories, key = { it.id }) { category ->
                SideItem(
                    label = category.name,
                    isActive = category.id == categoryId,
                    onClick = { categoryId = category.id },
                    modifier = Modifier.autoFocus(category.id == categoryId),
                    onFocus = { categoryId = category.id },
                )
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Picking a channel first updates the shared list, index and focus and closes the
            // overlay, then asks the view model to play it.
            itemsIndexed(channels, key = { _, c -> c.id }) { index, channel ->
                CategoryChannelOverlayItem(index, channel, channels, currentIndex) { item, list ->
                    pickChannel(viewModel, currentIndex, channelListState, rootFocusRequester, showCategoryOverlay, item, list)
                    viewModel.playGuideChannel(item)
                }
            }
        }
    }
}

/**
 * Focus returns to the Audio button the menu was opened from.
 */
internal fun closeAudioMenu(showAudioMenu: MutableState<Boolean>, audioButtonFocusRequester: FocusRequester) {
    showAudioMenu.value = false
    runCatching { audioButtonFocusRequester.requestFocus() }
}

internal fun closeSubtitleMenu(showSubtitleMenu: MutableState<Boolean>, subtitleButtonFocusRequester: FocusRequester) {
    showSubtitleMenu.value = false
    runCatching { subtitleButtonFocusRequester.requestFocus() }
}

internal fun closeOverlay(showCategoryOverlay: MutableState<Boolean>, rootFocusRequester: FocusRequester) {
    showCategoryOverlay.value = false
    runCatching { rootFocusRequester.requestFocus() }
}

/**
 * Closes the menus too and puts focus on the root, so key events keep arriving once the buttons
 * are gone.
 */
internal fun hideControls(
    showControls: MutableState<Boolean>,
    showAudioMenu: MutableState<Boolean>,
    showSubtitleMenu: MutableState<Boolean>,
    rootFocusRequester: FocusRequester,
) {
    showControls.value = false
    showAudioMenu.value = false
    showSubtitleMenu.value = false
    runCatching { rootFocusRequester.requestFocus() }
}

/** Canal anterior (-1) o siguiente (+1) de la lista, dando la vuelta en los extremos; lo reproduce y muestra su ficha. */
internal fun switchRelative(
    viewModel: BrowseViewModel,
    channelListState: MutableState<List<ContentItem>>,
    currentChannelId: String,
    showChannelInfo: MutableState<Boolean>,
    delta: Int,
) {
    val channels = channelListState.value
    if (channels.isEmpty()) return
    val at = channels.indexOfFirst { it.id == currentChannelId }
    // mod stays non-negative, so the list wraps at both ends: with 5 channels, at 4 and +1 gives
    // 0, and at 0 and -1 gives 4. An id that is not found plays the first channel.
    viewModel.playGuideChannel(channels[if (at < 0) 0 else (at + delta).mod(channels.size)])
    showChannelInfo.value = true
}
