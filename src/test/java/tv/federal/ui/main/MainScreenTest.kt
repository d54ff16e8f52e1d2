/*
 * Drives MainActivity under Robolectric with the stub server's channel list. It covers the channel
 * grid and its banner row, category chips and how they are kept across launches and recreation,
 * the favourites hint, a pushed channel, the bottom tabs, and both outcomes of the rating dialog.
 * Before each test the content providers are installed and the list is fetched again. Tests read
 * the grid through its adapter and lay the list out only when they need view holders to click.
 */
package tv.federal.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.StubApp
import tv.federal.channels.R
import tv.federal.data.responses.Channel
import tv.federal.data.responses.Channels
import tv.federal.ui.channels.adapters.ChannelsRVAdapter
import tv.federal.ui.channels.fragments.ChannelsFragment
import tv.federal.ui.main.activities.MainActivity
import tv.federal.ui.player.activities.PlayerContainerActivity
import tv.federal.ui.program.fragments.ProgramFragment
import tv.federal.utils.PreferenceUtils
import tv.federal.utils.ratingbar.RatingBar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun start() {
            server = StubServer.start()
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

    private fun launch(channels: Channels = this.channels, channelIdToOpen: Int = -1) =
        StubApp.launchMain(channels, channelIdToOpen)

    /** The grid's rows: a channel's id, or 0 for the banner. */
    private fun grid(activity: MainActivity): List<Int> {
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_channels)!!.adapter as ChannelsRVAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as? Channel)?.id ?: 0 }
    }

    private fun laidOut(activity: MainActivity) = StubApp.laidOut(activity.findViewById(R.id.rv_channels)!!)

    @Test
    fun gridListsTheStubChannelsAndATapOpensThePlayer() {
        val activity = launch()
        // "all" is the first category shown; six channels fill one and a half rows of four, so the
        // banner, due on the third row, closes the list
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 0), grid(activity))

        // Position 1 holds channel 2, and laying the list out first makes its view holder exist.
        laidOut(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerContainerActivity::class.java.name, started.component!!.className)
        // The player gets the whole category's six channels and the tapped position, not the
        // channel id.
        assertEquals(1, started.getIntExtra("key_selected_channel_position", -1))
        assertEquals(6, started.getParcelableArrayListExtra<Channel>("key_channels")!!.size)
    }

    @Test
    fun categoryChipListsItsChannelsAndIsRemembered() {
        var activity = launch()
        // Chips are found by view id. This one lists channels 3 and 6, and after idling the grid
        // shows them with the banner at the end.
        activity.findViewById<Chip>(2)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(3, 6, 0), grid(activity))

        // A fresh launch finds the same chip checked again, so the choice was stored, not only
        // kept in the screen.
        activity = launch()
        assertTrue(activity.findViewById<Chip>(2)!!.isChecked)
        assertEquals(listOf(3, 6, 0), grid(activity))
    }

    @Test
    fun aRecreatedScreenStillListsTheChosenCategorysChannels() {
        val intent = MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), channels, -1)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        controller.get().findViewById<Chip>(2)!!.performClick()
        ShadowLooper.idleMainLooper()
        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // chosen category must survive it.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(3, 6, 0), grid(controller.get()))
    }

    @Test
    fun emptyFavouritesShowTheHint() {
        val activity = launch()
        // The chip with id Int.MAX_VALUE is favourites. None are saved, so the grid is empty, with
        // no banner either, and the label shows the hint.
        activity.findViewById<Chip>(Int.MAX_VALUE)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Int>(), grid(activity))
        val label = activity.findViewById<android.widget.TextView>(R.id.tv_label)!!
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(activity.getString(R.string.fragment_channels_add_favorites), label.text.toString())
    }

    @Test
    fun bannerTakesTheThirdRowOfALongerGrid() {
        // Ten channels with ids 101 to 110, reusing the first stub channel's sources.
        val more = (1..10).map { Channel(100 + it, "Channel $it", "https://cdn.streamhub.example/logos/1.png", channels.channels[0].sources, 1) }
        val activity = launch(Channels(channels.settings, more, channels.categories, channels.user))
        val rows = grid(activity)
        // Two full rows of four take positions 0 to 7, so the banner sits at 8, and the ten
        // channels plus the banner make 11 rows.
        assertEquals(0, rows[8])
        assertEquals(11, rows.size)
        // the row loads its banner and hears that it did
        val banner = laidOut(activity).findViewHolderForAdapterPosition(8)!!
        ShadowLooper.idleMainLooper()
        // isLoaded is private to the banner's view holder, so reflection reads it after the looper
        // has run the load.
        assertTrue(banner.javaClass.getDeclaredField("isLoaded").apply { isAccessible = true }.getBoolean(banner))
    }

    @Test
    fun pushedChannelStartsPlaying() {
        // Channel 4 is at position 3 among ids 1 to 6, and the screen opens its player at once.
        val activity = launch(channelIdToOpen = 4)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerContainerActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("key_selected_channel_position", -1))
    }

    @Test
    fun tabsSwitchBetweenGridAndGuide() {
        val activity = launch()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bnv_main)!!
        tabs.selectedItemId = R.id.nav_program
        ShadowLooper.idleMainLooper()
        // Each tab puts its own fragment in the container once the looper runs the transaction.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_main_container) is ProgramFragment)
        tabs.selectedItemId = R.id.nav_channels
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_main_container) is ChannelsFragment)
        // the pushed channel is not opened again by a later grid
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    private fun rateAtFirstShowLaunch(stars: Int): MainActivity {
        // The dialog comes up at the launch numbered firstShow, so this launch shows it.
        PreferenceUtils.edit().putInt("key_launch_app_number", channels.settings.rating.firstShow).commit()
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The rating bar's children are its stars in order, so stars - 1 picks the one to tap.
        dialog.findViewById<RatingBar>(R.id.rb_rating)!!.getChildAt(stars - 1).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun highRatingOpensTheStore() {
        // The store threshold itself is enough to open the app's store page.
        val activity = rateAtFirstShowLaunch(channels.settings.rating.ratingForStore)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=tv.federal.channels", started.dataString)
    }

    @Test
    fun lowRatingAsksForFeedbackSentByEmailWithTheUsersAddress() {
        val activity = rateAtFirstShowLaunch(channels.settings.rating.ratingForStore - 1)
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        // The started intent wraps the email in EXTRA_INTENT, as a chooser does.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val email = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:" + activity.getString(R.string.activity_main_feedback_email), email.dataString)
        // The subject carries the number of stars given, and the body carries the IP and location
        // of the channel list's user.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("${channels.settings.rating.ratingForStore - 1}"))
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains(channels.user.ip!!) && body.contains(channels.user.location!!))
    }
}
