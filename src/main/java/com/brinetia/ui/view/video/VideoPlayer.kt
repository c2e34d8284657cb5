package com.brinetia.ui.view.video

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.brinetia.hex.Durations
import com.brinetia.hex.MediaType
import com.brinetia.hex.PlayerListener
import com.brinetia.hex.R
import com.brinetia.ui.lifecycle.OnLifecycleEvent
import com.brinetia.ui.view.drawable.PlayIcon

// VideoPlayer plays the video or audio at the given url with an ExoPlayer
// Parameters:
// - url: the url of the video or audio to be played
// - modifier: Modifier to modify the video player's appearance or behavior. Default is Modifier
// - placeholder: Painter that will be displayed while the video or audio is loading.
// - autoPlay: Boolean indicating whether the video or audio should be played automatically. Default is false.
// - muted: Boolean indicating whether the video or audio should be muted. Default is true.
// - loop: Boolean indicating whether the media should repeat. Default is false.
// - showControls: Boolean indicating whether the play and mute controls should be shown and the video made clickable. Default is true.
// - mediaTypes: List of MediaType representing the types of media that will be played (e.g. VIDEO, AUDIO, etc.). Default is listOf(MediaType.VIDEO, MediaType.AUDIO).
@Composable
fun VideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    placeholder: Painter? = null,
    autoPlay: Boolean = false,
    muted: Boolean = true,
    loop: Boolean = false,
    showControls: Boolean = true,
    mediaTypes: List<MediaType> = listOf(MediaType.VIDEO, MediaType.AUDIO),
    onPlayClick: (Boolean) -> Unit = {},
    onMuteClick: (Boolean) -> Unit = {},
    onPlayerEvent: (Boolean) -> Unit = {},
) {
    // Retrieve current context
    val context = LocalContext.current
    val isReady = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val isPlaying = remember { mutableStateOf(false) }
    val wasPlaying = remember { mutableStateOf(false) }
    val hasError = remember { mutableStateOf(false) }
    val isMuted = remember(muted) { mutableStateOf(muted) }

    // Create and remember the ExoPlayer instance
    val player = remember {
        // Remembered with no keys, so the player is built once; later changes to autoPlay, muted
        // or loop are not reapplied here, and url changes are handled by the LaunchedEffect below.
        ExoPlayer.Builder(context)
            .build()
            .apply {
                if (autoPlay) {
                    // Set the ExoPlayer to automatically play
                    playWhenReady = true
                }
                if (muted) {
                    // Set the ExoPlayer to be muted
                    volume = 0f
                }
                if (loop) {
                    repeatMode = Player.REPEAT_MODE_ONE
                }
                // Set the video URL as the media item
                setMediaItem(MediaItem.fromUri(url))
                // Prepare the ExoPlayer for playback
                prepare()
                // Add a listener to handle player states
                addListener(PlayerListener(isBuffering, onPlayerEvent, isPlaying, isReady, hasError, this))
            }
    }

    // Runs on first composition and again whenever url changes, reusing the same player for the
    // new media item.
    LaunchedEffect(url) {
        // Cleared before each attempt so an earlier failure does not keep the placeholder showing
        // for the new url.
        hasError.value = false
        try {
            // Set the video URL as the media item
            player.setMediaItem(MediaItem.fromUri(url))
            // Prepare the ExoPlayer for playback
            player.prepare()
        } catch (e: java.net.MalformedURLException) {
            // A failed load keeps the placeholder visible, since hasError alone satisfies its show
            // condition.
            hasError.value = true
            e.printStackTrace()
        } catch (e: java.io.IOException) {
            hasError.value = true
            e.printStackTrace()
        }
    }

    // Starts or pauses playback and keeps the play state in sync
    val controller: (Boolean) -> Unit = { play ->
        if (play) {
            // Marked before play() so the state reads as buffering until the player listener
            // reports otherwise.
            isBuffering.value = true
            player.play()
        } else {
            player.pause()
        }
        isPlaying.value = play
    }

    // wasPlaying is captured before controller(false) resets isPlaying, so resume restarts only
    // playback that was running at pause.
    OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) {
        wasPlaying.value = isPlaying.value
        if (isPlaying.value) {
            controller(false)
        }
    }

    // Playback is not started on resume unless it was playing at the last pause.
    OnLifecycleEvent(Lifecycle.Event.ON_RESUME) {
        if (wasPlaying.value) {
            controller(true)
        }
    }

    // Runs on entry too: with autoPlay false this pauses the player and sets isPlaying to false.
    LaunchedEffect(autoPlay) {
        controller(autoPlay)
    }

    val onPlayPauseClick: () -> Unit = {
        val play = !isPlaying.value
        controller(play)
        onPlayClick(play)
    }

    // If the mediaTypes list does not contain MediaType.AUDIO, apply the muted flag to the player volume
    if (mediaTypes.none { it == MediaType.AUDIO }) {
        // Evaluated on every recomposition; without AUDIO the mute button never shows, so the
        // muted parameter is the only volume control.
        player.volume = if (muted) 0f else 1f
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Display the Video player
        AndroidView(
            modifier = Modifier.clickable(
                enabled = showControls,
                onClick = onPlayPauseClick
            ),
            factory = {
                PlayerView(context).also { view ->
                    view.useController = false
                    view.player = player
                    // Disable the player control
                    view.controllerAutoShow = false
                    // Set the ExoPlayer to be stretched to fit the video
                    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    // The built-in controller stays off; taps reach the clickable modifier
                    // instead.
                    view.controllerHideOnTouch = false
                }
            }
        )
        // Dispose of ExoPlayer instance when the Composable leaves the composition
        DisposableEffect(Unit) {
            // Keyed on Unit, so release happens only when this call leaves composition, matching
            // the lifetime of the remembered player.
            onDispose {
                // Release resources held by ExoPlayer
                player.release()
            }
        }

        // Display player control buttons if showControls is true
        if (showControls) {
            Controls(
                mediaTypes,
                isPlaying.value,
                isMuted,
                player,
                onPlayPauseClick,
                onMuteClick
            )
        }

        // Display a loading placeholder (if any) if the player is in buffering state or has error
        LoadingPlaceholder(placeholder, (!isPlaying.value && isBuffering.value && !isReady.value) || hasError.value)
    }
}

@Composable
private fun BoxScope.Controls(
    mediaTypes: List<MediaType>,
    isPlaying: Boolean,
    isMuted: MutableState<Boolean>,
    player: ExoPlayer,
    onPlayClick: () -> Unit,
    onMuteClick: (Boolean) -> Unit,
) {
    // The play icon shows only while paused and the mute button only while playing, so the two are
    // never visible together.
    if (mediaTypes.any { it == MediaType.VIDEO } && !isPlaying) {
        PlayIcon(modifier = Modifier.clickable { onPlayClick() })
    }

    if (mediaTypes.any { it == MediaType.AUDIO } && isPlaying) {
        // The button leaves composition whenever playback pauses; isMuted lives on in VideoPlayer,
        // so the user's choice stays when it reappears.
        MuteIconButton(player, isMuted, onMuteClick)
    }
}

@Composable
private fun BoxScope.MuteIconButton(player: ExoPlayer, isMuted: MutableState<Boolean>, onMuteClick: (Boolean) -> Unit = {}) {
    // isMuted tracks if the player is muted; VideoPlayer renews it when 'muted' changes

    // Select the appropriate icon based on the muted state
    val iconId =
        if (isMuted.value) R.drawable.ui_icon_volume_off
        else R.drawable.ui_icon_volume_on

    // Effect to synchronize the player's muted state with the Composable's state
    val handleMuteChange: (Boolean) -> Unit = { mute ->
        player.volume = if (mute) 0f else 1f
        isMuted.value = mute
        onMuteClick(mute)
    }

    // Effect to update mute state when the 'muted' parameter changes
    LaunchedEffect(isMuted) {
        // Also runs each time the button enters composition; acts only where the volume differs.
        if ((player.volume == 0f) != isMuted.value) handleMuteChange(isMuted.value)
    }

    // Painter resource for the mute/unmute icon
    val icon = painterResource(id = iconId)
    // Content description for accessibility purposes
    val contentDescription = if (isMuted.value) "Mute" else "Unmute"

    // The actual mute/unmute icon button
    Image(
        painter = icon,
        contentDescription = contentDescription,
        modifier = Modifier
            // Set the size of the icon to 50 dp
            .size(50.dp)
            // Align the icon to the bottom-end of the Box
            .align(Alignment.BottomEnd)
            // Adjust the padding to the end and bottom
            .padding(end = 10.dp, bottom = 10.dp)
            // Make the icon clickable to toggle the muted state
            .clickable { handleMuteChange(!isMuted.value) }
    )
}

@Composable
private fun LoadingPlaceholder(placeholder: Painter?, show: Boolean) {
    // The null check inside is still needed because the content lambda cannot rely on the visible
    // condition for a smart cast.
    AnimatedVisibility(
        // Only display the placeholder when placeholder is not null and condition is true
        visible = (show && placeholder != null),
        // Use a fadeOut animation for exiting the placeholder
        exit = fadeOut(
            animationSpec = tween(durationMillis = Durations.toMillis(1).toInt()),
            // Animate the alpha property of the placeholder
            targetAlpha = 0f
        )
    ) {
        // If placeholder is null, don't do anything
        if (placeholder == null) return@AnimatedVisibility

        // Otherwise, display the placeholder image
        Image(
            painter = placeholder,
            contentDescription = null,
        )
    }
}
