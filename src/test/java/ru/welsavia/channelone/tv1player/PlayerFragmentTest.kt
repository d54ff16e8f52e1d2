/*
 * Runs the player fragment inside a Robolectric activity against one StubServer for the whole
 * class. Each test sets server keys such as restriction, country and fail, then reads back the
 * stub's request log. open builds and resumes the host activity, attaches the fragment built from
 * a channel's config URL, and registers the listener whose init callback stores the player API.
 * waitUntil pumps the main looper and sleeps until a condition holds, so that both looper work and
 * background network work move on. tearDown stops the player, destroys the activity and clears
 * every key the tests set, so no test inherits another's stub state.
 */
package ru.welsavia.channelone.tv1player

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.media.MediaRouter
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import stubcast.StubCastDevice
import stubserver.StubServer

/**
 * The player fragment as a host app builds it from a channel's remote config URL: the stream
 * plays under the SDK's controls, a failing streams API ends in the error dialog whose retry plays,
 * a viewer from a country the config does not allow sees the geo-block message, and a cast device
 * found for the config's receiver is offered and takes the stream when picked. A blackout without
 * a replacement stream is tracked once and the stream plays again after it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerFragmentTest {

    companion object {
        /**
         * The stub's request log grows across all tests in the class, so a test that counts
         * requests first notes a size or count and then looks only past it.
         */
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
     * Null until the fragment reports its player through onInitValvoroTVPlayer, so wait conditions
     * read it with a safe call.
     */
    private var api: ValvoroTvPlayerApi? = null
    /**
     * Counts onPauseClick calls; JUnit makes a new instance per test, so each test starts at zero.
     */
    private var pauseClicks = 0

    /**
     * Only init and pause do anything; the tests watch the rest through the API state, the view
     * and the stub's log.
     */
    private val listener = object : ValvoroTVPlayerListener {
        override fun onInitValvoroTVPlayer(playerApi: ValvoroTvPlayerApi) {
            api = playerApi
        }

        override fun onOrbitChanged(orbitInfo: OrbitInfo) {}
        override fun onAdvertValvoroTVPlayer(isAdvertPlaying: Boolean) {}
        override fun onPausedAdvertValvoroTVPlayer() {}
        override fun onErrorValvoroTVPlayer(message: String, errorCode: VideoPlayer.ErrorCode) {}
        override fun onMute(isMuted: Boolean) {}
        override fun onTimelineChanged(timeline: Long) {}
        override fun onVideoResolutionChanged(width: Int, height: Int) {}
        override fun onPlayClick() {}
        override fun onPauseClick() { pauseClicks++ }
        override fun onStopClick() {}
        override fun onQualityClick() {}
        override fun onSubtitlesButtonClick() {}
    }

    @After
    fun tearDown() {
        // The player is stopped before its activity is torn down.
        api?.stop()
        // destroyed, so that none of its player's work reaches a later test's main looper
        host?.pause()?.stop()?.destroy()
        // Setting a key to null removes the override, so the next test sees the stub without it.
        listOf("fail", "valvoro.country", "valvoro.restriction").forEach { server.set(it, null) }
    }

    /**
     * Kept so tearDown can walk the activity through pause, stop and destroy.
     */
    private var host: ActivityController<FragmentActivity>? = null

    /**
     * setup() takes the activity to resumed. The listener is set before the commit, so callbacks
     * raised while the fragment attaches reach it. commitNow runs the transaction at once, so the
     * fragment's view exists when this returns.
     */
    private fun open(channel: String): ValvoroTVPlayerFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { host = it }.get()
        val builder = PlayerLiveFragmentBuilder()
        builder.buildWithRemoteConfig("https://player.streamhub.example/config/$channel.json")
        val fragment = builder.result
        fragment.setValvoroTVPlayerListener(listener)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Each round moves the main looper's fake clock 20 ms and sleeps 20 ms of real time. With 30
     * seconds the deadline is 30 000 ms ahead, which allows at most about 1500 rounds.
     */
    private fun waitUntil(seconds: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // The condition is checked once more after the loop, so a result reached in the last round
        // still counts.
        return condition()
    }

    @Test
    fun channelPlaysUnderTheSdkControlsAndPauses() {
        // No restriction, so a blackout cannot change the player state under the test.
        server.set("valvoro.restriction", "none")
        val fragment = open("cinema-plus")
        assertTrue(waitUntil(30) { api?.state == VideoPlayer.State.STARTED })
        val view = fragment.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pause_button).visibility)
        view.findViewById<View>(R.id.pause_button).performClick()
        // The state is read right after the click, with no wait, so the pause takes effect
        // synchronously.
        assertEquals(VideoPlayer.State.PAUSED, api!!.state)
        // the listener hears of it on the main thread, once
        assertTrue(waitUntil(5) { pauseClicks > 0 })
        assertEquals(1, pauseClicks)
        // Shows the stream came through the channel's streams API on the stub.
        assertTrue(server.requests().any { it.path() == "/api/streams/cinema-plus" })
    }

    @Test
    fun failingStreamsApiShowsTheErrorDialogAndRetryPlays() {
        server.set("valvoro.restriction", "none")
        // Makes the stub fail the streams API with status 500, so loading ends in the error
        // dialog.
        server.set("fail", "/api/streams=500")
        open("cinema-plus")
        assertTrue(waitUntil(30) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The failure is cleared before retry is pressed; otherwise the retry would fail again.
        server.set("fail", null)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil(30) { api?.state == VideoPlayer.State.STARTED })
    }

    @Test
    fun countryOutsideTheAllowedListSeesTheGeoBlock() {
        // A country the sport-arena config does not allow, with no restriction key set.
        server.set("valvoro.country", "DE")
        val fragment = open("sport-arena")
        // The expected text comes from the same resource the fragment shows, so the comparison is
        // exact.
        val message = fragment.requireContext().getString(R.string.geo_block_message)
        assertTrue(waitUntil(30) { findText(fragment.requireView(), message) })
    }

    @Test
    fun blackoutWithoutReplacementIsTrackedOnceAndTheStreamComesBackAfterIt() {
        server.set("valvoro.restriction", "none")
        // Requests before this point belong to earlier tests and are excluded from the count at
        // the end.
        val before = server.requests().size
        val fragment = open("sport-arena")
        assertTrue(waitUntil(30) { api?.state == VideoPlayer.State.STARTED })
        val blackoutMessage = fragment.requireView().findViewById<View>(R.id.valvoro_blackout_message)
        server.set("valvoro.restriction", "now")
        assertTrue(waitUntil(30) { blackoutMessage.visibility == View.VISIBLE })
        // further restriction ticks while the blackout lasts
        val ticks = server.requests().count { it.path() == "/api/restrictions/sport-arena" }
        // Waits for at least two more restriction polls after the message appeared. Repeated ticks
        // during the blackout are what the single tracking event is checked against.
        assertTrue(waitUntil(30) { server.requests().count { it.path() == "/api/restrictions/sport-arena" } >= ticks + 2 })
        server.set("valvoro.restriction", "none")
        // Only segment requests made after the blackout ends prove the stream came back.
        val logged = server.requests().size
        assertTrue(waitUntil(40) {
            server.requests().drop(logged).any { it.path().startsWith("/hls/sport-arena/") && it.path().endsWith(".ts") }
        })
        assertEquals(View.GONE, blackoutMessage.visibility)
        // Exactly one blackout_start request, even though several restriction ticks happened
        // during the blackout.
        assertEquals(1, server.requests().drop(before).count { it.path() == "/track/blackout_start" })
    }

    @Test
    fun castDeviceFoundForTheConfigReceiverIsOfferedAndTakesTheStream() {
        server.set("valvoro.restriction", "none")
        // The stub cast device is added to the application's MediaRouter. It is removed in
        // finally, so later tests never see it.
        val router = MediaRouter.getInstance(RuntimeEnvironment.getApplication())
        val device = StubCastDevice(RuntimeEnvironment.getApplication(), "Living room TV")
        router.addProvider(device)
        try {
            val castAvailable = mutableListOf<Boolean>()
            var castStreamStarted = false
            val fragment = open("cinema-plus")
            // The listeners are set after open; castAvailable keeps every availability report in
            // order.
            fragment.chromeCastIsAvailableListener = ChromeCastIsAvailableListener { castAvailable.add(it) }
            fragment.chromeCastStreamListener = ChromeCastStreamListener { castStreamStarted = true }
            // A safe cast is used because the latest dialog may be absent or of another type until
            // the device chooser shows.
            assertTrue(waitUntil(30) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The chooser lists exactly one entry, the stub device's name.
            assertEquals(listOf("Living room TV"), shadowOf(dialog).items.map { it.toString() })
            shadowOf(dialog).clickOnItem(0)
            assertTrue(waitUntil(10) { castStreamStarted })
            assertEquals(listOf(false), castAvailable)
            // After the pick, the chooser is closed, the local player view is hidden and the local
            // player is stopped.
            assertFalse(dialog.isShowing)
            assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.valvoro_player_view).visibility)
            assertEquals(VideoPlayer.State.STOPPED, api!!.state)
        } finally {
            router.removeProvider(device)
        }
    }

    /**
     * A depth-first search of the view tree. A TextView matches only on equal text and isShown,
     * which needs it and every ancestor to be visible. Views that are neither TextView nor
     * ViewGroup never match.
     */
    private fun findText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && view.isShown
        is android.view.ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }
}
