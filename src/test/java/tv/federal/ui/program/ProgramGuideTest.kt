/*
 * Tests the programme guide tab of the main screen under Robolectric with a local server. It
 * covers the day chips, the on-air marks, narrowing the guide to one channel, telecast
 * descriptions, starting a channel, a day that fails to load, another day, a category and empty
 * favourites. openGuide launches the main screen with the served channels, switches the bottom
 * navigation to the guide and waits until the list holds a telecast. items then reads the
 * adapter's rows as IProgramItem models, which the tests check by type and position. tap lays the
 * list out before clicking a row or a view inside it, then idles the main looper.
 */
package tv.federal.ui.program

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.federal.AppHost
import tv.federal.StubApp
import tv.federal.channels.R
import tv.federal.ui.main.activities.MainActivity
import tv.federal.ui.base.dialogs.ErrorDialog
import tv.federal.ui.player.activities.PlayerContainerActivity
import tv.federal.ui.program.adapters.ProgramTelecastRVAdapter
import tv.federal.ui.program.models.IProgramItem
import tv.federal.ui.program.models.ProgramChannelBigModel
import tv.federal.ui.program.models.ProgramChannelLittleModel
import tv.federal.ui.program.models.ProgramItemModel
import tv.federal.ui.program.models.ProgramPlaceholder
import tv.federal.ui.program.models.ProgramProgress
import tv.federal.ui.program.presenters.ProgramPresenter.DayOfWeek

@RunWith(RobolectricTestRunner::class)
class ProgramGuideTest {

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

        /**
         * These chip ids are indexed by DayOfWeek.ordinal, so the enum's order must match this
         * Monday-first list.
         */
        private val DAY_CHIPS = listOf(R.id.chip_monday, R.id.chip_tuesday, R.id.chip_wednesday,
            R.id.chip_thursday, R.id.chip_friday, R.id.chip_saturday, R.id.chip_sunday)
    }

    /**
     * Computed from the calendar's day of the week when each test instance is created.
     */
    private val today = DayOfWeek.getByCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    private fun items(): List<IProgramItem> {
        val adapter = list.adapter as ProgramTelecastRVAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) }
    }

    private fun openGuide() {
        AppHost.installProviders()
        activity = StubApp.launchMain(StubApp.channels())
        activity.findViewById<BottomNavigationView>(R.id.bnv_main)!!.selectedItemId = R.id.nav_program
        ShadowLooper.idleMainLooper()
        list = activity.findViewById(R.id.rv_channels)!!
        // await is given null until the guide holds a telecast, since takeIf turns false into
        // null.
        AppHost.await { items().any { it is ProgramItemModel }.takeIf { it } }
    }

    private fun tap(position: Int, id: Int? = null) {
        // laidOut makes sure the rows exist before a view holder is looked up by its position.
        val row = StubApp.laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) row else row.findViewById<View>(id)!!).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun todaysGuideMarksWhatIsOnAirAndOpensAChannel() {
        openGuide()
        assertEquals(DAY_CHIPS[today.ordinal], activity.findViewById<ChipGroup>(R.id.cg_days_of_week)!!.checkedChipId)
        // the channel strip, then each channel's header with its telecasts; one of each is on air
        assertEquals(listOf(1, 2, 3, 4, 5, 6), items().filterIsInstance<ProgramChannelLittleModel>().map { it.id })
        val onAir = items().filterIsInstance<ProgramItemModel>().filter { it.isBroadcastNow }
        assertEquals(6, onAir.size)
        assertTrue(onAir.all { it.showProgress && it.progress in 0f..100f })

        // a logo narrows the guide to that channel's day
        tap(1, R.id.iv_logo)
        // After the logo at position 1 is tapped, the six strip rows stay in place, row 6 is the
        // large header for channel 2, and every row after it is a telecast.
        assertEquals(2, (items()[6] as ProgramChannelBigModel).id)
        assertTrue(items().drop(7).all { it is ProgramItemModel })

        // a telecast shows its description on a tap
        tap(7)
        // Row 7, the first telecast under the header, shows its description after a tap.
        assertTrue((items()[7] as ProgramItemModel).showDesc)

        // the header's button starts the channel
        tap(6, R.id.tv_broadcast)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerContainerActivity::class.java.name, started.component!!.className)
        // The header's broadcast button starts PlayerContainerActivity with position 1, the index
        // of channel 2.
        assertEquals(1, started.getIntExtra("key_selected_channel_position", -1))
    }

    @Test
    fun aDayThatFailsToLoadTellsSoInsteadOfLoadingOnAndOn() {
        openGuide()
        // Day requests answer 500 from this point on; the finally block clears this so later tests
        // load normally.
        server.set("fail", "/api/android/programs/day=500")
        try {
            // Any day but today is chosen, so that a new request is made.
            val other = if (today == DayOfWeek.MONDAY) DayOfWeek.TUESDAY else DayOfWeek.MONDAY
            activity.findViewById<Chip>(DAY_CHIPS[other.ordinal])!!.performClick()
            val guide = activity.supportFragmentManager.findFragmentById(R.id.fl_main_container)!!
            // The error dialog lives in the guide fragment's child manager. Once it shows, no
            // loading row may remain.
            AppHost.await { guide.childFragmentManager.findFragmentByTag(ErrorDialog.TAG) }
            assertFalse(items().any { it is ProgramProgress })
        } finally {
            server.set("fail", null)
        }
    }

    @Test
    fun anotherDayAndCategoryAndEmptyFavourites() {
        openGuide()
        val other = if (today == DayOfWeek.MONDAY) DayOfWeek.TUESDAY else DayOfWeek.MONDAY
        activity.findViewById<Chip>(DAY_CHIPS[other.ordinal])!!.performClick()
        // The date asked for is today shifted by the gap between the two ordinals. For example,
        // today Wednesday (2) and Monday (0) gives two days back, formatted yyyy-MM-dd as the
        // query must contain.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, other.ordinal - today.ordinal) }
        val asked = "date=" + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date.time)
        AppHost.await {
            (server.requests().any { it.path() == "/api/android/programs/day" && it.query().orEmpty().contains(asked) }
                    && items().any { it is ProgramItemModel }).takeIf { it }
        }
        // a whole day from midnight, nothing on air
        assertEquals("Night news", items().filterIsInstance<ProgramItemModel>().first().title)
        assertFalse(items().any { it is ProgramItemModel && it.isBroadcastNow })

        // Chip id 3 is a category: the strip and the header then hold only channel 4.
        activity.findViewById<Chip>(3)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(4, 4), items().filter { it !is ProgramItemModel }.map {
            (it as? ProgramChannelLittleModel)?.id ?: (it as ProgramChannelBigModel).id })

        activity.findViewById<Chip>(Int.MAX_VALUE)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The favourites filter with nothing marked leaves a single placeholder row carrying the
        // empty-favourites text.
        assertEquals(activity.getString(R.string.fragment_program_empty_favorites_channels),
            (items().single() as ProgramPlaceholder).text)
    }
}
