/*
 * Copies player callbacks into shared Compose state for playing, tracks, buffering, errors and the
 * next-episode prompt.
 */
package com.elvania.iptv.ui.browse

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.elvania.iptv.data.model.PlaybackRequest

class FullScreenPlayerListener internal constructor(private val isPlaying: MutableState<Boolean>, private val reconnectAttempts: MutableState<Int>, private val reconnecting: MutableState<Boolean>, private val tracks: MutableState<Tracks>, private val isFromGuide: Boolean, private val viewModel: BrowseViewModel, private val request: PlaybackRequest, private val isBuffering: MutableState<Boolean>, private val showNextEpisodeOverlay: MutableState<Boolean>, private val errorTick: MutableState<Int>) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
        // Once playback actually runs, reconnect attempts reset to 0 and the reconnecting flag
        // clears.
        if (playing) {
            reconnectAttempts.value = 0
            reconnecting.value = false
        }
    }

    override fun onTracksChanged(newTracks: Tracks) {
        tracks.value = newTracks
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Idle also counts as buffering.
        isBuffering.value = state == Player.STATE_BUFFERING || state == Player.STATE_IDLE
        // The prompt appears only for non-guide playback that has ended, and only when
        // peekNextEpisode finds a successor for request.contentId.
        if (state == Player.STATE_ENDED && !isFromGuide && viewModel.peekNextEpisode(request.contentId) != null) {
            showNextEpisodeOverlay.value = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // A counter rather than a flag, so each error gives a new value even after earlier ones.
        errorTick.value = errorTick.value + 1
    }
}
