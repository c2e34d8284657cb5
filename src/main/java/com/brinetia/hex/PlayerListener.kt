package com.brinetia.hex

import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

// PlayerListener keeps the given states in sync with the player
class PlayerListener(
    private val isBuffering: MutableState<Boolean>,
    private val onPlayerEvent: (Boolean) -> Unit,
    private val isPlaying: MutableState<Boolean>,
    private val isReady: MutableState<Boolean>,
    private val hasError: MutableState<Boolean>,
    private val player: Player,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
        isReady.value = playbackState == Player.STATE_READY
        if (playbackState == Player.STATE_ENDED) {
            // Pause and rewind so that the next play starts from the beginning
            player.pause()
            player.seekTo(0)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying.value = isPlaying
        onPlayerEvent(isPlaying)
    }

    override fun onPlayerError(error: PlaybackException) {
        hasError.value = true
    }
}
