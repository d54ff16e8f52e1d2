/*
 * Runs AdViewer against the stub server under Robolectric. The first test plays the pre-roll
 * wrapper and checks the stub's request log: the wrapper and its inline advert must each fire
 * their pixels, and the video must be fetched. The second test passes a page identifier and a
 * channel parameter that yield no advert, and checks that playback never starts. Each test runs
 * prepareAd and then playAd in one coroutine on the main dispatcher, and pumps until that job
 * completes.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * The stub's advert documents, as the player's pre-roll slot gets them: a wrapper, its inline
 * advert, the video and the pixels, on the ad server's host name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StubAdsTest {

    @Test
    fun thePrerollWrapperPlaysItsInlineAdvertAndTheStubLogsThePixels() {
        StubServer.start().use { server ->
            fun fired(path: String) = server.requests().any { it.host() == "ads.valvoro.example" && it.url().contains(path) }
            val harness = AdHarness()
            val viewer = AdViewer(harness.settings, "https://ads.valvoro.example/vast/preroll-wrapper.xml")
            val job = GlobalScope.launch(Dispatchers.Main) {
                viewer.prepareAd()
                viewer.playAd()
            }
            pumpUntil(state = { server.requests().map { it.url() } }) { job.isCompleted }
            // Pixels can still be in flight after the job ends, so this second wait holds until
            // both complete pixels appear in the log.
            pumpUntil(state = { server.requests().map { it.url() } }) {
                fired("/t/complete?ad=preroll-inline") && fired("/t/complete?ad=preroll-wrapper")
            }

            for (pixel in listOf("impression?ad=preroll-wrapper", "impression?ad=preroll-inline", "start?ad=preroll-inline",
                    "firstQuartile?ad=preroll-inline", "midpoint?ad=preroll-inline", "thirdQuartile?ad=preroll-inline")) {
                assertTrue(pixel, fired("/t/$pixel"))
            }
            assertTrue(fired("/video/ad.mp4"))
        }
    }

    @Test
    fun aYandexPageWithoutAnAdvertEndsTheAdvertWithoutPlaying() {
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "R-V-000000-1", null, mapOf("channel" to "1"))
        val job = GlobalScope.launch(Dispatchers.Main) {
            viewer.prepareAd()
            viewer.playAd()
        }
        pumpUntil { job.isCompleted }
        assertTrue(harness.listeners.events.none { it == "startPlaying" })
    }
}
