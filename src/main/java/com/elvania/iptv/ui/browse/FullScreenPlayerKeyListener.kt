/*
 * Handles remote key-down events for the full-screen player and returns true when it consumes one.
 * Behaviour splits on isFromGuide. Guide playback uses Left for the category overlay, Up/Down to
 * step channels and Center for channel info. Other playback uses Up/Down and Center to show or
 * hide the controls and toggle play/pause. All state lives in shared MutableState holders, so
 * composables that read them see each change made here.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.elvania.iptv.data.model.ContentItem

internal class FullScreenPlayerKeyListener(private val isFromGuide: Boolean, private val onClose: () -> Unit, private val player: ExoPlayer, private val showAudioMenu: MutableState<Boolean>, private val audioButtonFocusRequester: FocusRequester, private val showSubtitleMenu: MutableState<Boolean>, private val subtitleButtonFocusRequester: FocusRequester, private val showCategoryOverlay: MutableState<Boolean>, private val rootFocusRequester: FocusRequester, private val showChannelInfo: MutableState<Boolean>, private val showNextEpisodeOverlay: MutableState<Boolean>, private val showControls: MutableState<Boolean>, private val viewModel: BrowseViewModel, private val channelListState: MutableState<List<ContentItem>>, private val currentChannelId: String, private val controlsActivityTick: MutableState<Int>) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown acts; the matching KeyUp returns false and passes on, so one press does not
        // act twice.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Back closes only the topmost layer, in this order, and always consumes the key. For
            // example, in guide mode with the overlay and channel info both open, three presses
            // close the overlay, then the info, then the player.
            Key.Back -> {
                if (showAudioMenu.value) {
                    closeAudioMenu(showAudioMenu, audioButtonFocusRequester)
                } else if (showSubtitleMenu.value) {
                    closeSubtitleMenu(showSubtitleMenu, subtitleButtonFocusRequester)
                } else if (showCategoryOverlay.value) {
                    closeOverlay(showCategoryOverlay, rootFocusRequester)
                } else if (showChannelInfo.value) {
                    showChannelInfo.value = false
                } else if (showNextEpisodeOverlay.value) {
                    showNextEpisodeOverlay.value = false
                    // Dismissing the next-episode prompt brings the controls back.
                    showControls.value = true
                } else if (!isFromGuide && showControls.value) {
                    hideControls(showControls, showAudioMenu, showSubtitleMenu, rootFocusRequester)
                } else {
                    onClose()
                }
                true
            }

            Key.DirectionLeft -> {
                // Opens the overlay only in guide mode while it is closed, and hides channel info
                // first. Otherwise it returns false, so normal focus movement happens.
                if (isFromGuide && !showCategoryOverlay.value) {
                    showChannelInfo.value = false
                    showCategoryOverlay.value = true
                    true
                } else {
                    false
                }
            }

            Key.DirectionUp, Key.DirectionDown -> {
                val dpad = event.key
                if (!isFromGuide && !showControls.value && dpad == Key.DirectionDown) {
                    showControls.value = true
                    true
                } else if (!isFromGuide && showControls.value && dpad == Key.DirectionUp && !showAudioMenu.value && !showSubtitleMenu.value) {
                    hideControls(showControls, showAudioMenu, showSubtitleMenu, rootFocusRequester)
                    true
                } else if (isFromGuide && !showCategoryOverlay.value) {
                    // Up steps to the previous channel (-1) and Down to the next (+1). Cases that
                    // match no branch return false and are left to focus navigation.
                    switchRelative(viewModel, channelListState, currentChannelId, showChannelInfo, if (dpad == Key.DirectionUp) -1 else 1)
                    true
                } else {
                    false
                }
            }

            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                if (isFromGuide && !showCategoryOverlay.value) {
                    showChannelInfo.value = true
                    true
                } else if (!isFromGuide && !showControls.value) {
                    // With controls hidden, Center bumps controlsActivityTick, toggles play/pause
                    // and reveals the controls. Once the controls are shown, Center returns false
                    // so the focused control handles it.
                    controlsActivityTick.value = controlsActivityTick.value + 1
                    if (player.isPlaying) player.pause() else player.play()
                    showControls.value = true
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }
}
