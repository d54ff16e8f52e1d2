/*
 * Plays the stub's HLS live stream through VideoPlayer under Robolectric, with a
 * LiveStreamControlsView panel driven by VideoPanelPresenter. It checks the player's states
 * PREPARING, STARTED, PAUSED and STOPPED, the panel's buttons, and the metadata timestamps the
 * player reports. The stub runs once for the class. waitUntil advances the main looper and real
 * time in small steps until a condition holds or a deadline passes.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.welsavia.channelone.tv1player.player.VideoPanelPresenter
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView
import stubserver.StubServer

/**
 * The stub's live HLS stream played by VideoPlayer on ExoPlayer under the SDK's controls panel,
 * driven by VideoPanelPresenter as ValvoroTVPlayer drives it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackTest {

    companion object {
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startStub() {
            server = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopStub() {
            server.close()
        }
    }

    /**
     * Returns at the deadline without failing; the assertion after each wait reports what
     * happened.
     */
    private fun waitUntil(seconds: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            // Robolectric's clock moves only when told; ExoPlayer's playback thread waits on it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            // The real sleep lets the playback and loader threads run between clock steps.
            Thread.sleep(20)
        }
    }

    @Test
    fun liveStreamPlaysPausesAndPlaysUnderTheControls() {
        val context = RuntimeEnvironment.getApplication()
        val panel = LayoutInflater.from(context).inflate(R.layout.layout_live_stream_controls, null) as LiveStreamControlsView
        val player = VideoPlayer(context, "test")
        // Collects each stream timestamp the listener receives, with the latest last.
        val timestamps = mutableListOf<Long>()
        player.setOnMetadataChangeListener(object : VideoPlayer.OnMetadataChangeListener {
            override fun onMetadataChanged(currentTimestamp: Long) {
                timestamps.add(currentTimestamp)
            }
        })
        val presenter = VideoPanelPresenter(panel, player)
        // Attached before prepareVideo, so the panel is bound when playback begins.
        presenter.start(PlaybackPosition.getEmptyPlaybackPosition(), true, null)
        // ContentType MAIN marks this as the stream itself rather than an advert, which the
        // player's content-type checks rely on.
        player.prepareVideo(
            context, false,
            SourceInfo(VideoType.HLS, StreamUrl("https://live.valvoro.example/hls/cinema-plus/playlist.m3u8"), 0L, 0L, Int.MAX_VALUE),
            null, LoadControlsProperties(4, 20, 1, 1), VideoPlayer.ContentType.MAIN
        )
        // prepareVideo returns while still in PREPARING; STARTED is reached later, which the wait
        // below waits for.
        assertEquals(VideoPlayer.State.PREPARING, player.currentState)

        waitUntil(20) { player.currentState == VideoPlayer.State.STARTED }
        assertEquals(VideoPlayer.State.STARTED, player.currentState)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.pause_button).visibility)

        // The stream's clock comes from the playlist's program date-time: close to now.
        waitUntil(5) { timestamps.isNotEmpty() }
        // The timestamp must lie within 30 000 ms of the test's wall clock, either way.
        assertEquals(System.currentTimeMillis().toDouble(), timestamps.last().toDouble(), 30_000.0)

        panel.findViewById<View>(R.id.pause_button).performClick()
        // The pause takes effect on the click itself, with no wait, and the panel then shows its
        // play button.
        assertEquals(VideoPlayer.State.PAUSED, player.currentState)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.play_button).visibility)

        presenter.stop()
        player.release()
        // The presenter is stopped before release, and release leaves the player in STOPPED.
        assertEquals(VideoPlayer.State.STOPPED, player.currentState)
    }
}
