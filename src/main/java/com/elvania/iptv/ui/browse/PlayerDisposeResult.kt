/*
 * Cleans up playback when a Compose effect ends: it saves the final position through the view
 * model when allowed, then detaches the listener and frees the player.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.elvania.iptv.data.model.PlaybackRequest

internal class PlayerDisposeResult(
    private val isFromGuide: Boolean,
    private val request: PlaybackRequest,
    private val player: ExoPlayer,
    private val viewModel: BrowseViewModel,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        // Skipped for guide playback, blank content ids and unknown duration, which ExoPlayer
        // reports as a negative value.
        if (!isFromGuide && request.contentId.isNotBlank() && player.duration > 0L) {
            viewModel.trackProgress(
                request.contentId,
                player.currentPosition,
                player.duration,
                true,
            )
        }
        player.removeListener(listener)
        player.release()
    }
}
