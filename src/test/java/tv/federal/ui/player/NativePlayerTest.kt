/*
 * Drives the player screen under Robolectric against a local server that is started once for the
 * class. It checks that a natively played channel answers its volume, zoom, pause and quality
 * controls, shows its programme and sends its statistics, and that zoom memory and stream failures
 * are handled. Each test opens players through openPlayer, which records every controller for
 * clear to destroy, and then polls with waitFor until the app's own threads have caught up.
 * Requests are judged through asked, which sees only those made after load noted the server's
 * request count, so traffic from an earlier test cannot satisfy a check.
 */
package tv.federal.ui.player

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.AppRun
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.StubApp
import tv.federal.channels.R
import tv.federal.data.responses.Channels
import tv.federal.ui.player.activities.PlayerContainerActivity
import tv.federal.ui.player.dialogs.QualitySettingsDialog
import tv.federal.ui.player.fragments.NativePlayerFragment
import tv.federal.ui.player.fragments.WebviewPlayerFragment

@RunWith(RobolectricTestRunner::class)
class NativePlayerTest {

    companion object {
        /**
         * One server instance serves every test in the class; it is started before the first test
         * and closed after the last.
         */
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun start() {
            server = StubServer.start()
            // Runs once per class, after the server is up.
            AppRun.installDecoders()
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.close()
    }

    private lateinit var channels: Channels
    /**
     * The number of requests the server had already logged when the current test began; asked
     * drops that many, so each test reads only its own traffic.
     */
    private var seen = 0

    @Before
    fun load() {
        // A null fail value clears any forced error left behind, and this happens before the
        // request count is taken.
        server.set("fail", null)
        seen = server.requests().size
        AppHost.installProviders()
        // channels holds the list and settings that every openPlayer call passes on; a position
        // argument indexes into channels.channels.
        channels = StubApp.channels()
    }

    /**
     * Every controller that openPlayer builds is kept here, so that clear can tear down any player
     * a test left running.
     */
    private val opened = mutableListOf<ActivityController<PlayerContainerActivity>>()

    /** Players that a test opened are destroyed, so that none of their work reaches a later test. */
    @After
    fun clear() {
        server.set("fail", null)
        // A player that a test already destroyed itself, as zoomIsRememberedForTheChannel does, is
        // skipped so it is not torn down twice.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /** The paths and queries the stub was asked for since the test began. */
    private fun asked() = server.requests().drop(seen).map { it.host() + it.path() + "?" + it.query().orEmpty() }

    /**
     * Polls condition until it holds. On each miss it fails, listing the requests asked so far,
     * once 30 000 ms have passed since the call. Otherwise it advances the main looper by 100 ms
     * of virtual time and sleeps 50 ms of real time, so work on other threads can post its
     * results.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what; asked: ${asked()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /**
     * Starts the player the way a calling activity would, then builds the activity from the intent
     * that caller recorded, so it gets the extras startPlayer put in. setup takes it through
     * create, start and resume, and the controller is added to opened.
     */
    private fun openPlayer(position: Int): ActivityController<PlayerContainerActivity> {
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).get()
        PlayerContainerActivity.startPlayer(caller, ArrayList(channels.channels), position, channels.settings.stats, channels.settings.ad.provider)
        return Robolectric.buildActivity(PlayerContainerActivity::class.java, shadowOf(caller).nextStartedActivity).setup().also { opened += it }
    }

    /**
     * Returns the fragment on the pager's current page, found by the tag FragmentStateAdapter
     * gives its fragments: "f" followed by the item id. It is null while that page is not
     * attached.
     */
    private fun page(activity: PlayerContainerActivity): Fragment? {
        val pager = activity.findViewById<ViewPager2>(R.id.vp_channels)!!
        return activity.supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(pager.currentItem))
    }

    /**
     * Throws if the current page has no view or no R.id.player, so it is only called once the page
     * is known to hold a native player.
     */
    private fun playerView(activity: PlayerContainerActivity) =
        page(activity)!!.requireView().findViewById<StyledPlayerView>(R.id.player)!!

    @Test
    fun nativeChannelPlaysWithItsControlsProgrammeAndStatistics() {
        val activity = openPlayer(0).get()
        // The player is read only after the page is a NativePlayerFragment, because playerView
        // throws on a page without one.
        waitFor("playing") { page(activity) is NativePlayerFragment && playerView(activity).player?.isPlaying == true }
        val root = page(activity)!!.requireView()
        val playerView = playerView(activity)
        val player = playerView.player!!

        // A single click mutes: the volume drops to 0 and the button is no longer activated.
        root.findViewById<View>(R.id.btn_volume)!!.performClick()
        assertEquals(0f, player.volume)
        assertFalse(root.findViewById<View>(R.id.btn_volume)!!.isActivated)

        playerView.findViewById<View>(R.id.btn_zoom_up)!!.performClick()
        // The expected 1.05 is one zoom-up step; a tolerance of 0.001 absorbs float rounding in
        // the scale.
        assertEquals(1.05f, playerView.findViewById<View>(R.id.exo_content_frame)!!.scaleX, 0.001f)

        // The same button turns playWhenReady off and then back on.
        playerView.findViewById<View>(R.id.exo_play_pause)!!.performClick()
        assertFalse(player.playWhenReady)
        playerView.findViewById<View>(R.id.exo_play_pause)!!.performClick()
        assertTrue(player.playWhenReady)

        // SQ plays on a phone without Wi-Fi; the dialog switches to HQ
        playerView.findViewById<View>(R.id.qualityButton)!!.performClick()
        waitFor("the quality dialog") { activity.supportFragmentManager.findFragmentByTag(QualitySettingsDialog.TAG) != null }
        // The dialog is found by its fragment tag and read as the AlertDialog it wraps; its
        // positive button applies the HQ choice.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(QualitySettingsDialog.TAG) as DialogFragment).dialog as AlertDialog
        dialog.findViewById<View>(R.id.cb_hq)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Success is judged by a request to the HQ stream's path, not by the player's state.
        waitFor("the HQ stream") { asked().any { it.startsWith("cdn.streamhub.example/live/federal-one/") } }

        // the programme from the guide, and the statistics and ticks
        waitFor("the programme") { root.findViewById<TextView>(R.id.tv_current_program)!!.text.isNotEmpty() }
        // The guide request for id 1 is checked only after the programme text has appeared.
        assertTrue(asked().any { it.startsWith("federal.tv/api/android/program?id=1") })
        // All three kinds of statistics request must be present in the same poll, in any order.
        waitFor("the statistics") {
            asked().any { it.startsWith("stats.streamhub.example/live/federal-one-sq/chunks.m3u8?nimblesessionid=") }
                    && asked().any { it.startsWith("www.tns-counter.ru/V13a") }
                    && asked().any { it.startsWith("ads.adfox.example/tick") }
        }
    }

    @Test
    fun zoomIsRememberedForTheChannel() {
        // The player is closed and then destroyed by hand, so whatever it stores on its way out is
        // in place before the same channel opens again; clear later skips this controller.
        val first = openPlayer(0)
        waitFor("the player") { page(first.get()) is NativePlayerFragment }
        playerView(first.get()).findViewById<View>(R.id.btn_zoom_down)!!.performClick()
        first.get().closePlayer()
        first.pause().stop().destroy()

        val again = openPlayer(0).get()
        waitFor("the player") { page(again) is NativePlayerFragment }
        // One zoom-down step from the first opening must give a scale of 0.95 on the second
        // opening.
        assertEquals(0.95f, playerView(again).findViewById<View>(R.id.exo_content_frame)!!.scaleX, 0.001f)
    }

    @Test
    fun missingStreamMovesToTheNextSource() {
        // The fail value pairs a path with the status the server answers it with, here 404 for
        // that channel's stream.
        server.set("fail", "/live/music-live/=404")
        val activity = openPlayer(4).get()
        // The channel at position 4 has a web page as its next source, so moving on shows up as a
        // WebviewPlayerFragment.
        waitFor("the next source") { page(activity) is WebviewPlayerFragment }
    }

    @Test
    fun missingStreamWithoutAnotherSourceIsAskedAgainUntilItAnswers() {
        server.set("fail", "/live/city-24/=404")
        val activity = openPlayer(1).get()
        // With no other source to move to, the player asks for the same playlist again; two
        // requests prove a retry. The failure is then lifted and the test waits for STATE_READY.
        waitFor("a second try") { asked().count { it.startsWith("cdn.streamhub.example/live/city-24/playlist.m3u8") } >= 2 }
        server.set("fail", null)
        waitFor("playing") { playerView(activity).player?.playbackState == Player.STATE_READY }
    }

    @Test
    fun forbiddenStreamReloadsTheChannelListAndTriesAgain() {
        server.set("fail", "/live/music-live/=403")
        openPlayer(4)
        waitFor("the reload and the new try") {
            // A retry counts only if a playlist request comes after the first channel-list reload,
            // which is located by its index in asked.
            val reload = asked().indexOfFirst { it.startsWith("api.streaming.example/v1/android/light") }
            reload >= 0 && asked().drop(reload).any { it.startsWith("cdn.streamhub.example/live/music-live/playlist.m3u8") }
        }
    }
}
