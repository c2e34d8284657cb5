/*
 * Robolectric tests drive VideoPlayer, hosted in MainActivity or a bare activity, over silent WAV
 * files in a temporary folder. A shadow AudioTrack paces audio by the wall clock, and idle moves
 * the main looper and real time on together. Helpers find the PlayerView's player, find semantics
 * nodes by text or description, tap by point or label, and read drawn rectangle colours to spot
 * the placeholder.
 */
package com.brinetia.hex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioTrack
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import com.brinetia.ui.view.video.VideoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

// Robolectric's audio track takes the PCM written to it at once; this one plays it in real time,
// the clock by which ExoPlayer moves its position on, so that media lasts as long as on a device
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    /**
     * Nanosecond time of the first play, or -1 before any; later play calls keep it.
     */
    private var start = -1L

    @Implementation
    override fun play() {
        super.play()
        if (start < 0) start = System.nanoTime()
    }

    /**
     * Frames played are the fewer of those written and those real time allows. For example, 0.5 s
     * after the first play at 8000 Hz gives 500000 × 8000 / 1000000 = 4000. Before any play it is
     * 0.
     */
    @Implementation
    override fun getPlaybackHeadPosition(): Int = if (start < 0) 0
    else minOf(super.getPlaybackHeadPosition().toLong(), (System.nanoTime() - start) / 1000 * track.sampleRate / 1_000_000).toInt()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class VideoPlayerTest {
    @get:Rule val folder = TemporaryFolder()

    // MainActivity's placeholder colour
    private val placeholder = Color.DarkGray.toArgb()

    // A silent 8 kHz PCM WAV, which plays with no codec
    private fun wav(seconds: Int): Uri {
        // 16-bit mono at 8000 Hz takes 16000 bytes per second, so wav(30) holds 480000 data bytes.
        val size = 16000 * seconds
        // A 44-byte little-endian WAV header: the RIFF length is 36 plus the data, then a 16-byte
        // PCM format chunk (mono, 8000 Hz, 16-bit), then the data length.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + size)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2)
            .putShort(16).put("data".toByteArray()).putInt(size)
        // The samples are all zero bytes, which is silence in 16-bit PCM, and each call writes a
        // new file.
        return Uri.fromFile(folder.newFile().apply { writeBytes(header.array() + ByteArray(size)) })
    }

    // Runs the main looper in steps of 10 ms, each as long in fake time as in real time, which the
    // player's own threads and its audio take
    private fun idle(millis: Long) = repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The sleep gives the player's threads and the shadowed audio track the same 10 ms in real
        // time.
        Thread.sleep(10)
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Up to 500 checks 10 ms apart, about five seconds in all.
        repeat(500) { if (condition()) return; idle(10) }
        assertTrue("condition never held", condition())
    }

    private fun start(uri: Uri) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()

    private fun compose(content: @Composable () -> Unit): Activity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content); idle(20) }

    private fun views(view: View): Sequence<View> = sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

    private fun Activity.player(): Player = views(window.decorView).filterIsInstance<PlayerView>().single().player!!

    private fun Activity.readyPlayer(): Player = player().also { player -> idleUntil { player.playbackState == Player.STATE_READY } }

    // The node that shows the text or has the description
    private fun Activity.node(label: String) = views(window.decorView).filterIsInstance<ViewRootForTest>().single()
        .semanticsOwner.getAllSemanticsNodes(false).firstOrNull {
            // Returns null when no node matches, and tests use this to check that a control is
            // absent.
            it.config.getOrNull(SemanticsProperties.Text)?.any { text -> text.text == label } == true ||
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }

    private fun Activity.tap(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this sends just a press and a release at one
        // point and time.
        for (action in MotionEvent.ACTION_DOWN..MotionEvent.ACTION_UP) window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        idle(20)
    }

    private fun Activity.tap(label: String) = node(label)!!.boundsInRoot.center.let { tap(it.x, it.y) }

    // The colours of the rectangles that the screen draws
    private fun Activity.drawnColors(): List<Int> {
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        window.decorView.draw(canvas)
        val shadow = shadowOf(canvas)
        // The shadow canvas records each drawn rectangle with its paint, so this lists their
        // colours in draw order.
        return (0 until shadow.rectPaintHistoryCount).map { shadow.getDrawnRect(it).paint.color }
    }

    @Test
    fun tapsTogglePlaybackLoopRepeatsAndANewUrlReusesThePlayer() {
        var url by mutableStateOf(wav(1).toString())
        val clicks = mutableListOf<Boolean>()
        val activity = compose { VideoPlayer(url, Modifier.fillMaxSize(), loop = true, onPlayClick = { clicks += it }) }
        val player = activity.readyPlayer()
        // Play is the centred play icon, which shows only while paused.
        activity.tap("Play")
        assertTrue(player.isPlaying)
        assertNull(activity.node("Play"))
        // (10, 10) lies on the full-screen video area, away from the centred icon, so this tap
        // toggles playback through the clickable view.
        activity.tap(10f, 10f)
        assertFalse(player.isPlaying)
        activity.tap(10f, 10f)
        assertEquals(listOf(true, false, true), clicks)
        idle(1500)
        // With loop on, the 1 s file repeats instead of ending, so the listener's pause at the end
        // never runs.
        assertTrue(player.playWhenReady)
        val next = wav(1)
        url = next.toString()
        idle(20)
        // The new url goes through the LaunchedEffect, which loads it into the same remembered
        // player.
        assertSame(player, activity.player())
        assertEquals(next, player.currentMediaItem!!.localConfiguration!!.uri)
    }

    @Test
    fun muteButtonTogglesTheVolumeWhilePlaying() {
        val mutes = mutableListOf<Boolean>()
        val activity = compose { VideoPlayer(wav(30).toString(), Modifier.fillMaxSize(), onMuteClick = { mutes += it }) }
        val player = activity.readyPlayer()
        // muted defaults to true, and the mute button is composed only while playing.
        assertNull(activity.node("Mute"))
        activity.tap("Play")
        assertEquals(0f, player.volume)
        // The description reads "Mute" while muted, so this tap unmutes.
        activity.tap("Mute")
        assertEquals(1f, player.volume)
        activity.tap(10f, 10f)
        // The button returns with isMuted still false, and its effect finds the volume already
        // matching.
        activity.tap("Play")
        assertEquals(1f, player.volume)
        activity.tap("Unmute")
        assertEquals(0f, player.volume)
        assertEquals(listOf(false, true), mutes)
    }

    @Test
    fun withoutAudioMutedAloneSetsTheVolume() {
        var muted by mutableStateOf(false)
        val activity = compose { VideoPlayer(wav(30).toString(), autoPlay = true, muted = muted, mediaTypes = listOf(MediaType.VIDEO)) }
        val player = activity.player()
        // Without AUDIO in mediaTypes, the muted argument alone sets the volume on each
        // recomposition, and no mute button is composed.
        assertEquals(1f, player.volume)
        assertNull(activity.node("Unmute"))
        muted = true
        idle(20)
        assertEquals(0f, player.volume)
    }

    @Test
    fun placeholderShowsWhileLoadingThenFadesOut() {
        val activity = start(wav(30)).get()
        // Right after setup the player is still buffering and not ready, so the placeholder is
        // drawn.
        assertTrue(placeholder in activity.drawnColors())
        activity.readyPlayer()
        idle(1500)
        assertFalse(placeholder in activity.drawnColors())
    }

    @Test
    fun missingFileKeepsThePlaceholder() {
        val activity = start(Uri.fromFile(File(folder.root, "missing.wav"))).get()
        // The error sets hasError, which keeps the placeholder shown whatever the other states
        // are.
        idleUntil { activity.player().playerError != null }
        idle(1500)
        assertTrue(placeholder in activity.drawnColors())
    }

    @Test
    fun activityPauseAndResumeFollowPlaybackAndLeavingReleasesThePlayer() {
        val controller = start(wav(30))
        val activity = controller.get()
        val player = activity.readyPlayer()
        controller.pause().resume()
        // Nothing was playing at the pause, so resume leaves playback off.
        assertFalse(player.playWhenReady)
        activity.tap("Play")
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.resume()
        // isPlaying was true at the pause, so resume calls play again.
        assertTrue(player.playWhenReady)
        controller.pause().stop().destroy()
        idle(20)
        // destroy disposes the composition, whose onDispose releases the player and leaves it
        // idle.
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun playerEventsReachOnPlayerEvent() {
        val events = mutableListOf<Boolean>()
        compose { VideoPlayer(wav(1).toString(), autoPlay = true, onPlayerEvent = { events += it }) }
        // autoPlay starts the 1 s file, so isPlaying turns true and then false when it ends.
        idleUntil { events == listOf(true, false) }
    }

    @Test
    fun playStartsAgainAtTheEndOfTheMedia() {
        val activity = start(wav(1)).get()
        val player = activity.readyPlayer()
        activity.tap("Play")
        // At the end the listener pauses and seeks to 0. The player becomes ready again with play
        // off, and the play icon returns.
        idleUntil { !player.playWhenReady && player.playbackState == Player.STATE_READY }
        activity.tap("Play")
        assertTrue(player.isPlaying)
    }
}
