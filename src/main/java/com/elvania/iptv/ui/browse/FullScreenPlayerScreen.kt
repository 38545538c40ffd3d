/*
 * Draws the player's overlay controls: a top band with title and subtitle and a bottom row of
 * buttons from ChannelMenuItem, both over gradients in the given backdrop color, and nothing while
 * the controls are hidden. Each button first reports the pressed item through onSelect and then
 * runs the callback mapped to it. The focus requesters passed in are attached to the root and to
 * the Audio and Subtitles buttons, so callers can move focus back to them.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvania.iptv.ui.tv.ChannelMenuItem

/**
 * Colors arrive as ARGB Longs and are turned into Color here.
 */
@Composable
internal fun FullScreenPlayerScreen(
    isFromGuide: Boolean,
    backgroundColor: Long,
    accentColor: Long,
    title: String,
    subtitle: String,
    onSelect: (ChannelMenuItem) -> Unit,
    onClose: () -> Unit,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    showControls: Boolean,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    rootFocusRequester: FocusRequester,
    audioFocusRequester: FocusRequester,
    subtitleFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The root takes focus while the controls are hidden, so the player's keys keep arriving.
    Box(modifier.fillMaxSize().focusRequester(rootFocusRequester).focusable()) {
        // When hidden, the focusable root stays but draws nothing.
        if (!showControls) return@Box
        val scrim = Color(backgroundColor)
        Column(
            Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(scrim, Color.Transparent)))
                .padding(24.dp),
        ) {
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (subtitle.isNotBlank()) Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
        }
        // Every ChannelMenuItem entry has a callback here, which getValue below relies on.
        val actions = mapOf(
            ChannelMenuItem.PREVIOUS to onPrevious,
            ChannelMenuItem.PLAY_PAUSE to onPlayPause,
            ChannelMenuItem.NEXT to onNext,
            ChannelMenuItem.AUDIO to onAudio,
            ChannelMenuItem.SUBTITLES to onSubtitles,
            ChannelMenuItem.CLOSE to onClose,
        )
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, scrim)))
                .padding(24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        ) {
            // In guide mode Up and Down change the channel, so there is no previous/next button.
            for (item in ChannelMenuItem.entries) {
                if (isFromGuide && (item == ChannelMenuItem.PREVIOUS || item == ChannelMenuItem.NEXT)) continue
                // Play/Pause takes focus when the controls appear. Audio and Subtitles carry
                // requesters so that closing their menus returns focus to them.
                val buttonModifier = when (item) {
                    ChannelMenuItem.PLAY_PAUSE -> Modifier.autoFocus(true)
                    ChannelMenuItem.AUDIO -> Modifier.focusRequester(audioFocusRequester)
                    ChannelMenuItem.SUBTITLES -> Modifier.focusRequester(subtitleFocusRequester)
                    else -> Modifier
                }
                PlayerButton(item.label, Color(accentColor), buttonModifier) {
                    // onSelect runs before the action, so the hide timer restarts even when the
                    // action opens a menu.
                    onSelect(item)
                    actions.getValue(item)()
                }
            }
        }
    }
}

/** Botón de los controles y de los menús del reproductor: color de acento con foco. */
@Composable
internal fun PlayerButton(label: String, accent: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Focus is read from the interaction source. With no indication, the accent background and
    // bold text are the only focus marks.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    Box(
        modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused) accent else Color.White.copy(alpha = 0.15f))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = Color.White, fontSize = 14.sp, fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal)
    }
}
