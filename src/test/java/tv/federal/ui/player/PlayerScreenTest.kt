/*
 * Checks the player screen under Robolectric against a local server: paging, source switching, the
 * SDK player's controls, back handling with adverts, channels without sources, per-channel zoom
 * and favourites. openPlayer and openStarted build PlayerContainerActivity from the intent a
 * caller started, record each controller in opened for close to destroy, and settle the main
 * looper. page then finds the current pager page's fragment by its adapter tag. Preferences steer
 * the adverts: noInterstitialDue lets back close at once, while a zero last-ad time makes an
 * interstitial due. Most tests step the looper a fixed amount instead of polling.
 */
package tv.federal.ui.player

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AppRun
import stubserver.Data
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.StubApp
import tv.federal.channels.R
import tv.federal.data.responses.Channel
import tv.federal.data.responses.Channels
import tv.federal.domain.entities.AdsType
import tv.federal.ui.channels.adapters.ChannelsRVAdapter
import tv.federal.ui.player.activities.PlayerContainerActivity
import tv.federal.ui.player.fragments.NativePlayerFragment
import tv.federal.ui.player.fragments.ValvoroPlayerFragment
import tv.federal.ui.player.fragments.WebviewPlayerFragment
import tv.federal.utils.AdUtils
import tv.federal.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun start() {
            server = StubServer.start()
            AppRun.installDecoders()
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.close()
    }

    private lateinit var channels: Channels

    @Before
    fun load() {
        AppHost.installProviders()
        channels = StubApp.channels()
    }

    private val opened = mutableListOf<ActivityController<PlayerContainerActivity>>()

    /** Players that a test opened are destroyed, so that none of their work reaches a later test. */
    @After
    fun close() = opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Advances the main looper ten times by 50 ms, 500 ms of virtual time in all, so posted and
     * delayed UI work runs; it does not wait on other threads.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Opens the player the way the grid and the guide do, on the channel at this position. */
    private fun openPlayer(position: Int, adsType: AdsType = channels.settings.ad.provider,
                           list: List<Channel> = channels.channels): PlayerContainerActivity {
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).get()
        // The caller only records the start. The list is passed as an ArrayList, and adsType
        // defaults to the provider in the served settings.
        PlayerContainerActivity.startPlayer(caller, ArrayList(list), position, channels.settings.stats, adsType)
        return openStarted(shadowOf(caller).nextStartedActivity)
    }

    private fun openStarted(intent: android.content.Intent): PlayerContainerActivity {
        // Any intent can be opened here, including one the main screen's grid started; the
        // activity is set up, recorded in opened and settled before it is returned.
        val activity = Robolectric.buildActivity(PlayerContainerActivity::class.java, intent).setup().also { opened += it }.get()
        settle()
        return activity
    }

    /** The full-screen advert's interval is not yet over, so back closes a player at once. */
    private fun noInterstitialDue() {
        // The stored time is set to the full-screen interval from the served settings. commit
        // writes it at once, before AdUtils.releaseAdSettings is called.
        PreferenceUtils.edit().putLong("key_time_to_show_ad", channels.settings.ad.fullScreen.time).commit()
        AdUtils.releaseAdSettings()
    }

    private fun pager(activity: PlayerContainerActivity) = activity.findViewById<ViewPager2>(R.id.vp_channels)!!

    private fun page(activity: PlayerContainerActivity): Fragment {
        val pager = pager(activity)
        // Unlike the nullable page in NativePlayerTest, this one asserts that the fragment exists.
        return activity.supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(pager.currentItem))!!
    }

    @Test
    fun playerOpensTheChosenChannelAndSwipesToTheNext() {
        val activity = openPlayer(4)
        // Opening at position 4 lands on page 4, whose first source is a native stream.
        assertEquals(4, pager(activity).currentItem)
        assertTrue(page(activity) is NativePlayerFragment)

        // Moving back to page 3 gives a web page that loads its channel's URL with JavaScript
        // turned on.
        pager(activity).currentItem = 3
        settle()
        val webPage = page(activity) as WebviewPlayerFragment
        val webView = webPage.requireView().findViewById<WebView>(R.id.webView)!!
        assertEquals("https://web.streamhub.example/channel/4", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun nextSourceButtonSwitchesTheChannelToItsNextSourceAndRoundAgain() {
        // Music Live: a native stream, then a web page
        val activity = openPlayer(4)
        assertTrue(page(activity) is NativePlayerFragment)

        // The next-source button keeps the same page but swaps its fragment for the web source,
        // and stores index 1 in preferences under a key made from the channel's name.
        page(activity).requireView().findViewById<View>(R.id.btn_next_source)!!.performClick()
        settle()
        assertEquals(4, pager(activity).currentItem)
        val webView = page(activity).requireView().findViewById<WebView>(R.id.webView)!!
        assertEquals("https://web.streamhub.example/channel/5", shadowOf(webView).lastLoadedUrl)
        assertEquals(1, PreferenceUtils.getPref().getInt("key_source_index_Music Live", 0))

        // From the last source, onNextClick(true) wraps round to the first one, the native stream.
        activity.onNextClick(true)
        settle()
        assertTrue(page(activity) is NativePlayerFragment)
    }

    @Test
    fun sdkChannelOpensInTheValvoroPlayerAndItsNextSourceIsNative() {
        // Cinema Plus: the player SDK's stream, then a native one
        val activity = openPlayer(2)
        assertTrue(page(activity) is ValvoroPlayerFragment)
        // Moving on from the SDK source gives the native fragment on the same page.
        activity.onNextClick(true)
        settle()
        assertTrue(page(activity) is NativePlayerFragment)
    }

    @Test
    fun sdkChannelPlaysUnderItsControlsWithTheEpgTitleQualityVolumeAndToolbar() {
        // Sport Arena: the player SDK's stream alone, without adverts
        val activity = openPlayer(5)
        fun view(id: Int) = activity.findViewById<View>(id)!!
        // A local poll in 20 ms steps. After 30 s it stops and asserts the condition once more, so
        // a failure reports the condition's state rather than a timeout message.
        fun until(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            while (!condition() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            assertTrue(condition())
        }
        until { activity.findViewById<View>(R.id.pause_button)?.visibility == View.VISIBLE }
        // the EPG's programme on air now is titled on the panel
        val arena = Data.json("valvoro/channels.json").asJsonObject["channels"].asJsonObject["sport-arena"].asJsonObject
        fun onAir(slot: Long) = arena["programmes"].asJsonArray.let { it[(slot % it.size()).toInt()].asString }
        val slot = System.currentTimeMillis() / 1000 / (arena["programMinutes"].asLong * 60)
        until { activity.findViewById<TextView>(R.id.program_title)!!.text in listOf(onAir(slot - 1), onAir(slot)) }
        // Pause shows the play button, and play brings the pause button back; the volume click in
        // between mutes.
        view(R.id.pause_button).performClick()
        until { view(R.id.play_button).visibility == View.VISIBLE }
        view(R.id.btn_volume).performClick()
        assertFalse(view(R.id.btn_volume).isActivated)
        view(R.id.play_button).performClick()
        until { view(R.id.pause_button).visibility == View.VISIBLE }

        view(R.id.qualityButton).performClick()
        settle()
        // On the SDK screen the quality button opens a platform AlertDialog, found through
        // ShadowDialog, rather than a DialogFragment as on the native page.
        val quality = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(activity.getString(R.string.quality_title), shadowOf(quality).title)
        quality.dismiss()

        // the panel and the app's toolbar hide while playing, and a tap brings them back
        until { view(R.id.rl_top_controls).visibility == View.INVISIBLE }
        val controls = view(R.id.live_stream_controls)
        // A down event and an up event at (1, 1) on the controls make a tap, after which the top
        // controls must be visible at once.
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(View.VISIBLE, view(R.id.rl_top_controls).visibility)
    }

    @Test
    fun backWaitsForTheDueInterstitialThenClosesWithEitherAdNetwork() {
        // Each ad type is tried in turn. A zero last-ad time makes an interstitial due, so back
        // does not finish the activity straight away; it finishes only after settle lets the
        // advert's flow run.
        for (adsType in AdsType.values()) {
            PreferenceUtils.edit().putLong("key_last_ad_time", 0).commit()
            val activity = openPlayer(0, adsType)
            assertTrue(AdUtils.needShowInterstitial())
            activity.onBackPressedDispatcher.onBackPressed()
            assertFalse(activity.isFinishing)
            settle()
            assertTrue(adsType.name, activity.isFinishing)
        }
    }

    @Test
    fun backClosesAtOnceWhenNoAdIsDue() {
        noInterstitialDue()
        val activity = openPlayer(0)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aChannelWithoutSourcesShiftsNoPageAndItsEmptyPlayerClosesOnBack() {
        noInterstitialDue()
        // A channel with an empty source list, built from channel 0's logo and category, is placed
        // first in the list.
        val empty = channels.channels[0].let { Channel(99, "Irtysh Empty", it.logo, emptyList(), it.categoryID) }
        val list = listOf(empty, channels.channels[0], channels.channels[1])
        val player = openPlayer(2, list = list)
        // Opening at position 2 lands on page 1, so the channel without sources takes no page.
        assertEquals(1, pager(player).currentItem)
        // the previous page is Federal One's, whose back press is then handled
        pager(player).currentItem = 0
        settle()
        player.onBackPressedDispatcher.onBackPressed()
        assertTrue(player.isFinishing)

        // Opening on the empty channel itself gives a pager with no items, and back still finishes
        // the activity.
        val emptyPlayer = openPlayer(0, list = list)
        assertEquals(0, pager(emptyPlayer).adapter!!.itemCount)
        emptyPlayer.onBackPressedDispatcher.onBackPressed()
        assertTrue(emptyPlayer.isFinishing)
    }

    @Test
    fun zoomIsKeptPerChannelWhateverPageOfTheLastPlayerEndsLast() {
        noInterstitialDue()
        val activity = openPlayer(1)
        // Two zoom-up steps are made on City 24's page.
        repeat(2) { page(activity).requireView().findViewById<View>(R.id.btn_zoom_up)!!.performClick() }
        // Federal One's page, with its own presenter, is made after City 24's and ends after it
        pager(activity).currentItem = 0
        settle()
        activity.onBackPressedDispatcher.onBackPressed()
        // Back closes the activity, which is then destroyed by hand; opened holds only the
        // controller from this test.
        opened.single().pause().stop().destroy()

        val again = openPlayer(1)
        val frame = page(again).requireView().findViewById<View>(R.id.exo_content_frame)!!
        // 1 plus two steps of 0.05 gives 1.1 when the channel is opened again.
        assertEquals(1.1f, frame.scaleX, 0.001f)
    }

    @Test
    fun favouriteMarkedInThePlayerIsListedInTheGrid() {
        val main = StubApp.launchMain(channels)
        // Tapping grid position 1 starts the player, so the favourite is marked on that channel.
        StubApp.laidOut(main.findViewById(R.id.rv_channels)!!).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = openStarted(shadowOf(main).nextStartedActivity)
        val favourite = page(player).requireView().findViewById<View>(R.id.btn_favorite)!!
        favourite.performClick()
        assertTrue(favourite.isActivated)

        // The chip with id Int.MAX_VALUE filters the grid to favourites, as ProgramGuideTest also
        // shows, so the only favourite must come first.
        main.findViewById<Chip>(Int.MAX_VALUE)!!.performClick()
        settle()
        val grid = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_channels)!!.adapter as ChannelsRVAdapter
        assertEquals(channels.channels[1].id, (grid.getItem(0) as Channel).id)
    }
}
