package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdViewerTest {
    private val server = TestAdServer()

    @After
    fun stop() = server.stop()

    @Test
    fun inlineVastPlaysInTheContainerAndFiresItsPixels() {
        server.serve("/vast", inlineVast(server.base)).serve("/video.mp4", "not a real video", "video/mp4")
        val harness = AdHarness()
        val viewer = AdViewer(harness.settings, "${server.base}/vast")
        viewer.setAdViewListener(harness.listeners)
        var shownInContainer = false
        val job = GlobalScope.launch(Dispatchers.Main) {
            viewer.prepareAd()
            launch { shownInContainer = harness.container.childCount == 1 }
            viewer.playAd()
        }
        pumpUntil(state = { "${server.requests} ${harness.listeners.events}" }) { job.isCompleted }
        pumpUntil(state = { "${server.requests} ${harness.listeners.events}" }) { server.hits("/t/complete") == 1 }

        assertTrue(shownInContainer)
        assertEquals(0, harness.container.childCount)
        for (pixel in listOf("impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            assertEquals(pixel, 1, server.hits("/t/$pixel"))
        }
        assertEquals(0, server.hits("/t/skip"))
        // "finished" comes from the player's own thread, so only its presence is certain.
        assertTrue("finished" in harness.listeners.events)
        assertEquals(
            listOf("endProcessing", "startPlaying", "firstQuartile", "midpoint", "thirdQuartile", "endPlaying"),
            harness.listeners.events.filter { it != "finished" }
        )
        kotlinx.coroutines.runBlocking { assertEquals(8000, viewer.getAdDuration()) }
    }
}
