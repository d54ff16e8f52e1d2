/*
 * Builds the player fragment from the remote config, as the app does, and runs it against the stub
 * server. Its advert slots are checked through three records: the VAST documents fetched, the
 * pixels and tracker events in the stub's log, and the isAdvertPlaying values the listener
 * receives. One stub serves the whole class. Each test calls open(), which sets the stub's
 * restriction and injection switches, adds the fragment to a fresh activity and marks where this
 * test's requests begin. waitUntil then pumps the main looper until a condition holds. tearDown
 * stops the player, destroys the activity and clears both switches, so tests do not leak into each
 * other.
 */
package ru.welsavia.channelone.tv1player

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayer
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi
import ru.welsavia.channelone.tv1player.player.VideoPlayer
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import stubserver.StubServer
import tv.federal.channels.R as AppR

/**
 * The advert slots as the player runs them on the stub's channel cinema-plus, built as the app
 * builds it: the pre-roll before the stream, skip and click-through in it, a mid-roll in the
 * ad-injection schedule's window and a pause-roll after a pause; the stub logs the pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdSlotsTest {

    companion object {
        /**
         * Shared by all tests, so each test reads only the log entries after its own logStart.
         */
        private lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startStub() {
            server = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopStub() = server.close()
    }

    /**
     * Set when the fragment reports its API; null until then, so tearDown and the timeout message
     * use safe calls.
     */
    private var api: ValvoroTvPlayerApi? = null
    /**
     * Every advert-state change in arrival order. A false entry marks a slot ending, and
     * waitForSlotEnd counts these.
     */
    private val adverts = CopyOnWriteArrayList<Boolean>()

    private val listener = object : ValvoroTVPlayerListener {
        override fun onInitValvoroTVPlayer(playerApi: ValvoroTvPlayerApi) { api = playerApi }
        override fun onOrbitChanged(orbitInfo: OrbitInfo) {}
        override fun onAdvertValvoroTVPlayer(isAdvertPlaying: Boolean) { adverts.add(isAdvertPlaying) }
        override fun onPausedAdvertValvoroTVPlayer() {}
        override fun onErrorValvoroTVPlayer(message: String, errorCode: VideoPlayer.ErrorCode) {}
        override fun onMute(isMuted: Boolean) {}
        override fun onTimelineChanged(timeline: Long) {}
        override fun onVideoResolutionChanged(width: Int, height: Int) {}
        override fun onPlayClick() {}
        override fun onPauseClick() {}
        override fun onStopClick() {}
        override fun onQualityClick() {}
        override fun onSubtitlesButtonClick() {}
    }

    @After
    fun tearDown() {
        api?.stop()
        // destroyed, so that none of its player's work reaches a later test's main looper
        host?.pause()?.stop()?.destroy()
        // Clears the switches open() sets, so the next test starts from its own values.
        listOf("valvoro.restriction", "valvoro.injection").forEach { server.set(it, null) }
    }

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; null if open() never
     * ran.
     */
    private var host: ActivityController<FragmentActivity>? = null

    private lateinit var fragment: ValvoroTVPlayerFragment
    private var logStart = 0

    /** Opens cinema-plus with no mid-roll window yet; the advert video lasts 10 s. */
    private fun open() {
        // Each medium the shadow player loads reports a 10 000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // No restriction and no injection window at the start; the mid-roll test opens the window
        // later.
        server.set("valvoro.restriction", "none").set("valvoro.injection", "none")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { host = it }.get()
        val builder = PlayerLiveFragmentBuilder()
        builder.buildWithRemoteConfig("https://player.streamhub.example/config/cinema-plus.json")
        builder.addCustomControlsResource(AppR.layout.valvoro_player_controller)
        fragment = builder.result
        // Earlier requests belong to previous tests or to setup, and fired() drops them.
        logStart = server.requests().size
        fragment.setValvoroTVPlayerListener(listener)
        // commitNow attaches the fragment synchronously, so its view exists once open() returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Each round advances the main looper's clock by 50 ms and sleeps 10 ms of real time so
     * background threads can deliver their work. Past the deadline it fails with the adverts list,
     * the player state and this test's advert requests.
     */
    private fun waitUntil(seconds: Long = 60, condition: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out: $adverts ${api?.state} ${fired()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** This test's advert requests: documents, pixels and the tracker's advert events. */
    private fun fired() = server.requests().drop(logStart).map { it.path() + "?" + it.query() }
        .filter { it.startsWith("/t/") || it.startsWith("/vast/") || it.startsWith("/track/ad") }

    /**
     * Prefix match on path plus query, so a pixel's name and its ad parameter can be checked
     * together.
     */
    private fun fired(prefix: String) = fired().any { it.startsWith(prefix) }

    /**
     * True only when the player has started and plays main content rather than an advert. The API
     * is cast to ValvoroTVPlayer to read its content type.
     */
    private fun streamPlays() = api?.state == VideoPlayer.State.STARTED &&
        (api as ValvoroTVPlayer).getContentType() == VideoPlayer.ContentType.MAIN

    private fun view(id: Int) = fragment.requireView().findViewById<View>(id)

    /** Waits until the app has heard this many slots end and the stream plays again. */
    private fun waitForSlotEnd(slots: Int) =
        waitUntil { adverts.count { !it } >= slots && adverts.last() == false && streamPlays() }

    @Test
    fun preRollSlotSkipsTheBrokenVastPlaysTheWrapperThenTheStream() {
        open()
        waitForSlotEnd(1)

        // The broken document is tried first, then the wrapper resolves to its inline document.
        // Queries are stripped before comparing.
        assertEquals(listOf("/vast/broken.xml", "/vast/preroll-wrapper.xml", "/vast/preroll-inline.xml"),
            fired().filter { it.startsWith("/vast/") }.map { it.substringBefore('?') })
        // The error event names the slot and the failed document's URL-encoded address.
        assertTrue(fired().any { it.startsWith("/track/ads_error") && it.contains("pos=preroll&vast=https%3A%2F%2Fads.valvoro.example%2Fvast%2Fbroken.xml") })
        for (pixel in listOf("impression?ad=preroll-wrapper", "impression?ad=preroll-inline", "firstQuartile?ad=preroll-inline",
                "midpoint?ad=preroll-inline", "thirdQuartile?ad=preroll-inline", "complete?ad=preroll-inline", "complete?ad=preroll-wrapper")) {
            assertTrue(pixel, fired("/t/$pixel"))
        }
        // The pre-roll starts before anything else, so the first state reported is true.
        assertTrue(adverts.first())
        assertEquals(View.GONE, view(R.id.valvoro_ad_container).visibility)
        // each advert request carries its number
        val requestNumbers = fired().filter { it.startsWith("/track/ad_request") }.map { it.substringAfter("&req=") }
        // Request numbers must run 1, 2, 3 in order with no gap or repeat. Everything after &req=
        // is taken as the number, so req has to be the last parameter.
        assertEquals((1..requestNumbers.size).map { "$it" }, requestNumbers)
        // Stops the comparison from passing on two empty lists.
        assertTrue(requestNumbers.isNotEmpty())
    }

    @Test
    fun skipAndClickThroughWorkInsideThePlayer() {
        open()
        // isShown needs the view and all its ancestors visible, so this waits until the skip
        // control is really on screen.
        waitUntil { view(AppR.id.skipAdV)?.isShown == true }
        view(AppR.id.openAdV).performClick()
        // The click-through starts an activity, which Robolectric records instead of launching.
        waitUntil { shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null }
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("https://ads.valvoro.example/landing?ad=preroll-inline", opened.dataString)
        view(AppR.id.skipAdV).performClick()
        waitForSlotEnd(1)
        // Tracker events can arrive after the slot ends, so they get a separate 10 s wait.
        waitUntil(10) { fired("/track/ad_block_skip") && fired("/track/advert_click") }

        assertTrue(fired("/t/click?ad=preroll-inline"))
        assertTrue(fired("/t/skip?ad=preroll-inline"))
        // The skipped inline advert never reports complete.
        assertFalse(fired("/t/complete?ad=preroll-inline"))
    }

    @Test
    fun midRollPlaysInTheScheduledWindowAndTheStreamResumes() {
        open()
        waitForSlotEnd(1)
        // No mid-roll document is fetched before the window opens.
        assertFalse(fired("/vast/midroll.xml"))
        // Opens the injection window; the second slot end awaited below is the mid-roll's.
        server.set("valvoro.injection", "now")
        waitForSlotEnd(2)

        assertTrue(fired("/t/complete?ad=midroll"))
        assertTrue(fired().any { it.startsWith("/track/ad_block_end") && it.contains("pos=midroll") })
    }

    @Test
    fun pauseRollPlaysWhenPlayResumesAfterAPause() {
        open()
        waitForSlotEnd(1)
        view(R.id.pause_button).performClick()
        val paused = System.nanoTime()
        // the remote config's pause_roll_delay is 5 s (the player counts it in System.currentTimeMillis)
        waitUntil { System.nanoTime() - paused > 6_000_000_000 }
        // While the player is paused, the pause-roll is not fetched; it waits for play to resume.
        assertFalse(fired("/vast/pauseroll.xml"))
        view(R.id.play_button).performClick()
        waitForSlotEnd(2)

        assertTrue(fired("/t/impression?ad=pauseroll"))
        assertTrue(fired("/t/complete?ad=pauseroll"))
    }
}
