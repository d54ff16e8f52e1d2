/*
 * Checks when MainPresenter asks for the rating dialog as the stored launch count grows, using the
 * rating window from the stub server's settings. Each shownAtLaunch call writes the launch number,
 * builds a new presenter, attaches a recording view, lets the test answer, then detaches. The test
 * relies on the answers being remembered from one call to the next.
 */
package tv.federal.ui.main

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.federal.StubApp
import tv.federal.data.responses.Channels
import tv.federal.ui.main.presenters.MainPresenter
import tv.federal.ui.main.views.MainView
import tv.federal.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class MainPresenterRatingTest {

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
        channels = StubApp.channels()
    }

    private class Screen : MainView {
        /**
         * Set when the presenter asks for the rating dialog. The other view calls are ignored.
         */
        var ratingShown = false
        override fun onShowRatingDialog() { ratingShown = true }
        override fun onShowChannelsFragment(channels: Channels, channelIdToOpen: Int) {}
        override fun onShowProgramFragment(channels: Channels) {}
        override fun onShowFeedbackDialog() {}
        override fun onOpenAppStore() {}
        override fun onSendFeedback(subject: String, userIP: String?, userLocation: String?) {}
        override fun onShowError(textError: String) {}
        override fun onShowError(textErrorId: Int) {}
    }

    /** Opens the main screen at this launch, answers its rating dialog, tells if it came up. */
    private fun shownAtLaunch(launch: Int, answer: (MainPresenter) -> Unit = {}): Boolean {
        PreferenceUtils.edit().putInt("key_launch_app_number", launch).commit()
        val presenter = MainPresenter(channels, -1)
        val screen = Screen()
        presenter.attachView(screen)
        answer(presenter)
        presenter.detachView(screen)
        return screen.ratingShown
    }

    @Test
    fun ratingWindowFollowsTheLaunchCount() {
        // Example with firstShow 3, showAfterClose 2 and showAfterNoAsk 5: launch 2 no, 3 yes, 4
        // no, 5 yes, 9 no, 10 yes, then never again after a rating.
        val window = channels.settings.rating
        assertFalse(shownAtLaunch(window.firstShow - 1))
        // closed without an answer
        assertTrue(shownAtLaunch(window.firstShow))
        val closedAt = window.firstShow
        assertFalse(shownAtLaunch(closedAt + window.showAfterClose - 1))
        // Choosing not to be asked moves the next showing showAfterNoAsk launches on, and giving a
        // rating stops it for good.
        assertTrue(shownAtLaunch(closedAt + window.showAfterClose) { it.provideRatingDontShowClick() })
        val dontAskAt = closedAt + window.showAfterClose
        assertFalse(shownAtLaunch(dontAskAt + window.showAfterNoAsk - 1))
        assertTrue(shownAtLaunch(dontAskAt + window.showAfterNoAsk) { it.provideRatingSelected(1) })
        assertFalse(shownAtLaunch(dontAskAt + window.showAfterNoAsk + 1000))
    }
}
