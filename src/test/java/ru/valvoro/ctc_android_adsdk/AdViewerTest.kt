/*
 * Drives AdViewer end to end against TestAdServer. Each test serves VAST and video and starts
 * prepareAd and playAd in a Main-dispatcher coroutine. It then pumps the looper until the job ends
 * or a pixel arrives, and checks the request log, the recorded events and the container.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import ru.valvoro.ctc_android_adsdk.cache.VideoCache
import tv.federal.channels.R
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdViewerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and request log,
     * and stop() closes it afterwards.
     */
    private val server = TestAdServer()

    @After
    fun stop() = server.stop()

    @Test
    fun inlineVastPlaysInTheContainerAndFiresItsPixels() {
        // The video bytes are never decoded, because the shadow MediaPlayer takes the length from
        // AdHarness.
        server.serve("/vast", inlineVast(server.base)).serve("/video.mp4", "not a real video", "video/mp4")
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        viewer.setAdViewListener(harness.listeners)
        var shownInContainer = false
        val job = GlobalScope.launch(Dispatchers.Main) {
            viewer.prepareAd()
            // On the Main dispatcher this child runs only once the parent suspends inside playAd,
            // so it sees the container while the advert is shown.
            launch { shownInContainer = harness.container.childCount == 1 }
            viewer.playAd()
        }
        pumpUntil(state = { "${server.requests} ${harness.listeners.events}" }) { job.isCompleted }
        // Pixels are sent in the background and can arrive after the job ends, so the complete
        // pixel is awaited separately.
        pumpUntil(state = { "${server.requests} ${harness.listeners.events}" }) { server.hits("/t/complete") == 1 }

        assertTrue(shownInContainer)
        assertEquals(0, harness.container.childCount)
        for (pixel in listOf("impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            assertEquals(pixel, 1, server.hits("/t/$pixel"))
        }
        assertEquals(0, server.hits("/t/skip"))
        // "finished" comes from the player's own thread, so only its presence is certain.
        assertTrue("finished" in harness.listeners.events)
        // Processing ends before playback starts, and the quartiles fall between startPlaying and
        // endPlaying.
        assertEquals(
            listOf("endProcessing", "startPlaying", "firstQuartile", "midpoint", "thirdQuartile", "endPlaying"),
            harness.listeners.events.filter { it != "finished" }
        )
        // The mid-roll budget is counted in milliseconds, as is the advert's length.
        runBlocking { assertEquals(8000, viewer.getAdDuration()) }
    }

    @Test
    fun theAdsOfOneDocumentPlayInItsOrderEachWithItsOwnIdAndChosenFilesType() {
        val vpaid = "<MediaFile delivery=\"progressive\" type=\"application/javascript\" apiFramework=\"VPAID\" bitrate=\"300\" width=\"640\" height=\"360\"><![CDATA[${server.base}/vpaid.js]]></MediaFile>"
        val video = "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\" height=\"360\"><![CDATA[${server.base}/video.mp4]]></MediaFile>"
        // Four copies of the inline Ad element go into one VAST, each with its own id and
        // impression path, and each lists the VPAID script before the mp4.
        val ads = (1..4).joinToString("") { i ->
            inlineVast(server.base, impression = "${server.base}/t/impression-$i", mediaFiles = vpaid + video)
                .substringAfter("<VAST version=\"3.0\">").substringBefore("</VAST>").replace("\"ad-1\"", "\"ad-$i\"")
        }
        server.serve("/vast", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">$ads</VAST>").serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        val job = play(viewer)
        // Four adverts play one after another, so the real-time limit is doubled.
        pumpUntil(timeoutMs = 40_000, state = { server.requests }) { job.isCompleted }

        assertEquals((1..4).map { "ad-$it" }, harness.listeners.playedAdIds)
        assertEquals((1..4).map { "/t/impression-$it" }, server.requests.filter { it.startsWith("/t/impression") })
        // Each view chose the mp4 even though the VPAID file comes first in its list.
        runBlocking { assertEquals(listOf("video/mp4"), viewer.getAllViews().flatMap { it.getCreativeMimetype() }.distinct()) }
    }

    /** Starts preparing and playing on the main thread; the job ends with the advert. */
    private fun play(viewer: AdViewer, failure: Array<Throwable?> = arrayOfNulls(1)) =
        GlobalScope.launch(Dispatchers.Main) {
            // Catching lets the job complete normally either way, and the one-element array
            // carries the exception out.
            try {
                viewer.prepareAd()
                viewer.playAd()
            } catch (e: Exception) {
                failure[0] = e
            }
        }

    /**
     * False when the view is missing as well as when it is hidden.
     */
    private fun AdHarness.visible(id: Int) = container.findViewById<View>(id)?.visibility == View.VISIBLE

    @Test
    fun skipEndsTheAdvertAndFiresTheSkipPixel() {
        server.serve("/vast", inlineVast(server.base, skipOffset = "00:00:02")).serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness()
        val job = play(AdViewer(harness.settings, "${server.base}/vast"))
        // Waits for the skip button that the two-second skipoffset makes available.
        pumpUntil(state = { server.requests }) { harness.visible(R.id.skipAdV) }
        harness.container.findViewById<View>(R.id.skipAdV).performClick()
        pumpUntil { job.isCompleted }
        pumpUntil(state = { server.requests }) { server.hits("/t/skip") == 1 }

        assertTrue("onSkip" in harness.listeners.events)
        // Skipping still sends acceptInvitation once, while complete is never sent.
        assertEquals(1, server.hits("/t/acceptInvitation"))
        assertEquals(0, server.hits("/t/complete"))
        assertEquals(0, harness.container.childCount)
    }

    @Test
    fun clickThroughOpensTheAdvertisersSiteAndFiresTheClickPixel() {
        // The test relies on this isClickable extension to get the open button shown.
        server.serve(
            "/vast",
            inlineVast(server.base, extensions = "<Extension type=\"isClickable\">1</Extension>")
        ).serve("/video.mp4", "v", "video/mp4")
        val opened = mutableListOf<String>()
        val harness = AdHarness(urlClick = { opened.add(it) })
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        play(viewer)
        pumpUntil(state = { server.requests }) { harness.visible(R.id.openAdV) && server.hits("/t/start") == 1 }
        harness.container.findViewById<View>(R.id.openAdV).performClick()
        // The click sends the click pixel and also pauses the advert, which sends the pause pixel.
        pumpUntil(state = { server.requests }) { server.hits("/t/click") == 1 && server.hits("/t/pause") == 1 }
        // The paused advert is cancelled, and its job is not awaited.
        viewer.cancel()

        assertEquals(listOf("${server.base}/landing"), opened)
        assertTrue("goTo" in harness.listeners.events)
    }

    @Test
    fun aVastThatFailsToLoadThrowsAndPlaysNothing() {
        val harness = AdHarness()
        // Nothing is served at this path, so the server answers 404.
        val viewer = AdViewer(harness.settings, "${server.base}/missing")
        val failure = arrayOfNulls<Throwable>(1)
        val job = play(viewer, failure)
        pumpUntil { job.isCompleted }

        // The load failure comes out of prepareAd or playAd as an exception, which play catches.
        assertNotNull(failure[0])
        assertEquals(0, harness.container.childCount)
        runBlocking { assertEquals("${server.base}/missing", viewer.getVastURL()) }
    }

    @Test
    fun aWrapperIsUnwrappedAndItsPixelsFireWithTheInlinesOnes() {
        server.serve("/wrapper", wrapperVast(server.base, "${server.base}/vast"))
            .serve("/vast", inlineVast(server.base))
            .serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness()
        val job = play(AdViewer(harness.settings, "${server.base}/wrapper"))
        pumpUntil { job.isCompleted }
        // The wrapper's own complete tracking fires along with the inline's.
        pumpUntil(state = { server.requests }) { server.hits("/t/complete") == 1 && server.hits("/t/wrapper-complete") == 1 }

        assertEquals(1, server.hits("/t/wrapper-impression"))
        assertEquals(1, server.hits("/t/impression"))
        assertEquals(listOf("wrapper", "endProcessing"), harness.listeners.events.take(2))
    }

    @Test
    fun unwrappingStopsFiveWrappersDeepAndReportsTheError() {
        // Six wrappers, w0 to w5, each point at the next, and only w6 holds the inline ad.
        for (i in 0 until 6) server.serve("/w$i", wrapperVast(server.base, "${server.base}/w${i + 1}"))
        server.serve("/w6", inlineVast(server.base))
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/w0")
        val job = play(viewer)
        pumpUntil { job.isCompleted }
        pumpUntil(state = { server.requests }) { server.hits("/t/wrapper-error") > 0 }

        assertTrue("unwrapError" in harness.listeners.events)
        // Unwrapping gives up before it would fetch the inline document.
        assertEquals(0, server.hits("/w6"))
        runBlocking { assertTrue(viewer.getAllViews().isEmpty()) }
    }

    @Test
    fun pixelMacrosAreFilledMustachesFirstAndUnknownOnesDropped() {
        server.serve(
            "/vast",
            inlineVast(server.base, impression = "${server.base}/t/impression?r={{RAND}}&ts=[TIMESTAMP]&x=[OTHER]&y={{OTHER}}")
        ).serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness(mustaches = mapOf("{{RAND}}" to "4 2"), brackets = mapOf("[TIMESTAMP]" to "100"))
        val job = play(AdViewer(harness.settings, "${server.base}/vast"))
        pumpUntil { job.isCompleted }
        pumpUntil { server.hits("/t/impression") == 1 }

        // r gets "4 2" URL-encoded as 4%202 and ts gets 100. Both unknown macros, bracket and
        // mustache alike, become empty.
        assertEquals("/t/impression?r=4%202&ts=100&x=&y=", server.requests.first { it.startsWith("/t/impression") })
    }

    @Test
    fun aPercentSkipOffsetShowsSkipAtThatShareOfTheDuration() {
        // 25% of the eight-second advert puts the skip point at two seconds.
        server.serve("/vast", inlineVast(server.base, skipOffset = "25%")).serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        play(viewer)
        pumpUntil { server.hits("/t/start") == 1 }
        // 1.5 s of looper time after the start pixel is still short of the 2 s mark, so the button
        // must be hidden.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertFalse(harness.visible(R.id.skipAdV))
        pumpUntil { harness.visible(R.id.skipAdV) }
        // Ends the advert once the button has been seen, and the job is not awaited.
        viewer.cancel()
    }

    @Test
    fun aNonSkippableSlotNeverShowsSkip() {
        server.serve("/vast", inlineVast(server.base, skipOffset = "00:00:01")).serve("/video.mp4", "v", "video/mp4")
        val harness = AdHarness(skippable = false)
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        val job = play(viewer)
        var sawSkip = false
        pumpUntil {
            // Visibility is sampled on every step, since a button shown briefly between two later
            // checks would otherwise be missed.
            sawSkip = sawSkip || harness.visible(R.id.skipAdV)
            job.isCompleted
        }
        // The advert runs to the end, sending acceptInvitation and complete once each.
        pumpUntil { server.hits("/t/acceptInvitation") == 1 && server.hits("/t/complete") == 1 }

        assertFalse(sawSkip)
    }

    @Test
    fun beginCachingDownloadsTheNextVideoIntoTheCache() {
        // Clears the cache held by the VideoCache object so that one kept from an earlier test is
        // not reused here.
        VideoCache::class.java.getDeclaredField("simpleCache").apply { isAccessible = true }.set(VideoCache, null)
        // the app's other caches share the cache folder and must survive the video cache
        val otherCache = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "journal").apply { writeText("other") }
        // The video body is exactly 1000 bytes: ten characters repeated 100 times.
        server.serve("/vast", inlineVast(server.base)).serve("/video.mp4", "0123456789".repeat(100), "video/mp4")
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        val job = GlobalScope.launch(Dispatchers.Main) {
            viewer.prepareAd()
            viewer.getAllViews().first().beginCaching()
        }
        pumpUntil { job.isCompleted }
        val cache = VideoCache.getCache(harness.activity)
        // Waits until all 1000 bytes from offset 0 are in the cache.
        pumpUntil { cache.getCachedBytes("${server.base}/video.mp4", 0, 1000) == 1000L }
        // One request means the whole file came in a single download.
        assertEquals(1, server.hits("/video.mp4"))
        assertTrue(otherCache.exists())
    }
}
