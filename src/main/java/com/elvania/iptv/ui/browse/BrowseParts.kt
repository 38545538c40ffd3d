/*
 * Shared Compose pieces for the browse screens: a focus helper, sidebar rows, poster cells with a
 * progress bar, remote images and a muted live preview. PosterCell, EpisodePosterCell and
 * ChannelLogoCell all draw through the private PosterFrame and differ only in label, image ratio
 * and callbacks. Highlight state comes from a remembered MutableInteractionSource passed to
 * clickable, with the ripple turned off, so colors follow focus. LivePreviewPlayer owns one
 * ExoPlayer per URL and releases it on dispose, while PlayerSurface only attaches a SurfaceView to
 * a player it is given.
 */
package com.elvania.iptv.ui.browse

import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.elvania.iptv.R
import com.elvania.iptv.data.model.ContentItem
import com.elvania.iptv.data.model.EpisodeUi
import com.elvania.iptv.data.model.ProgressEntry
import com.elvania.iptv.ui.theme.BgSurface
import com.elvania.iptv.ui.theme.BgSurfaceLight
import com.elvania.iptv.ui.theme.PrimaryBlue
import com.elvania.iptv.ui.theme.TextPrimary
import com.elvania.iptv.ui.theme.TextSecondary

/** Pide el foco una vez cada vez que shouldFocus pasa a true. */
fun Modifier.autoFocus(shouldFocus: Boolean): Modifier = composed {
    // One requester per call site, kept across recompositions.
    val requester = remember { FocusRequester() }
    // Keyed on shouldFocus, so the request fires on first composition when it is true and again on
    // each false-to-true change, not on every recomposition.
    LaunchedEffect(shouldFocus) {
        // requestFocus throws while the requester is not attached to a focus target; runCatching
        // ignores that case.
        if (shouldFocus) runCatching { requester.requestFocus() }
    }
    // Attaches the requester to the next focus target in the chain, so this modifier must come
    // before the focusable element it should focus.
    focusRequester(requester)
}

/** Fila del sidebar (sección o categoría): resaltada si está activa, color primario con foco. */
@Composable
fun SideItem(
    label: String,
    isActive: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onFocus: (() -> Unit)? = null,
) {
    // Shared with clickable, so collectIsFocusedAsState reflects this row's own focus.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused) PrimaryBlue else if (isActive) BgSurfaceLight else Color.Transparent)
            .onFocusChanged { if (it.isFocused) onFocus?.invoke() }
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            label,
            color = if (focused || isActive) TextPrimary else TextSecondary,
            fontSize = 14.sp,
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Póster con nombre; borde al foco y barra de progreso si hay una posición guardada. */
@Composable
fun PosterCell(
    item: ContentItem,
    modifier: Modifier = Modifier,
    onFocus: (Boolean) -> Unit = {},
    onSelect: () -> Unit = {},
    progressEntry: ProgressEntry? = null,
) {
    // Live channels use a 16:9 frame; every other kind uses a 2:3 poster.
    PosterFrame(item.name, item.posterUrl, if (item.kind == "live") 16f / 9f else 2f / 3f, progressEntry, modifier, onFocus, onSelect)
}

@Composable
fun EpisodePosterCell(
    episode: EpisodeUi,
    entry: ProgressEntry?,
    onOpen: () -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Label example: episode 3 named "Pilot" shows as "3. Pilot".
    PosterFrame("${episode.episodeNum}. ${episode.name}", episode.imageUrl, 16f / 9f, entry, modifier, onFocusChanged, onOpen)
}

@Composable
private fun PosterFrame(
    name: String,
    imageUrl: String?,
    ratio: Float,
    progress: ProgressEntry?,
    modifier: Modifier,
    onFocus: (Boolean) -> Unit,
    onSelect: () -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)
    // onFocusChanged sits before clickable, so it sees the focus of the clickable node below it
    // and reports both gains and losses to onFocus.
    Column(
        modifier
            .onFocusChanged { onFocus(it.isFocused) }
            .clickable(interactionSource = source, indication = null, onClick = onSelect),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
                .clip(shape)
                .background(BgSurface)
                .border(if (focused) 3.dp else 0.dp, if (focused) PrimaryBlue else Color.Transparent, shape),
        ) {
            PosterImage(imageUrl, name, Modifier.fillMaxSize())
            // The bar appears only for a positive duration, which also keeps the division below
            // from dividing by zero.
            if (progress != null && progress.duration > 0) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color.Black.copy(alpha = 0.5f))) {
                    Box(
                        Modifier
                            .fillMaxWidth((progress.position.toFloat() / progress.duration).coerceIn(0f, 1f))
                            .height(4.dp)
                            .background(PrimaryBlue),
                    )
                }
            }
        }
        Text(
            name,
            modifier = Modifier.padding(top = 6.dp),
            color = if (focused) TextPrimary else TextSecondary,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Imagen remota recortada; el placeholder se ve mientras carga, si falla o si no hay URL. */
@Composable
fun PosterImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    // The same wide placeholder is used for every ratio; Crop scales it to fill the frame.
    val placeholder = painterResource(R.drawable.poster_placeholder_wide)
    AsyncImage(
        model = url?.takeIf { it.isNotEmpty() },
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        contentScale = ContentScale.Crop,
    )
}

/** Logo y nombre de un canal en el overlay de categorías; el actual va resaltado. */
@Composable
fun ChannelLogoCell(channel: ContentItem, selected: Boolean, onClick: () -> Unit) {
    // Passes no progress and a no-op focus callback. The selected channel gets an extra 2 dp
    // border around the whole cell, in addition to the frame's own focus border.
    PosterFrame(
        channel.name, channel.posterUrl, 16f / 9f, null,
        if (selected) Modifier.border(2.dp, PrimaryBlue, RoundedCornerShape(8.dp)) else Modifier, {}, onClick,
    )
}

/** Vista previa en vivo: ExoPlayer silenciado en un AndroidView, liberado al salir. */
@Composable
fun LivePreviewPlayer(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on url: a new URL builds a new player, and the DisposableEffect keyed on that player
    // releases the previous one.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            // Muted so the preview never plays sound; playWhenReady starts playback as soon as
            // prepare has buffered enough.
            volume = 0f
            setMediaItem(MediaItem.fromUri(url))
            playWhenReady = true
            prepare()
        }
    }
    DisposableEffect(player) { onDispose { player.release() } }
    PlayerSurface(player, modifier)
}

/** Superficie de video del reproductor. */
@Composable
fun PlayerSurface(player: ExoPlayer, modifier: Modifier = Modifier) {
    // factory creates the SurfaceView once. update attaches it to the player after creation and
    // again on recompositions that pass a different player.
    AndroidView(factory = { SurfaceView(it) }, update = { player.setVideoSurfaceView(it) }, modifier = modifier)
}
