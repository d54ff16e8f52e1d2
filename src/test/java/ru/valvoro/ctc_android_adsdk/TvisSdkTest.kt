/*
 * Exercises the interactive overlay path against a local TestAdServer, which serves a VAST
 * document with a non-linear HTML creative and a display-time extension. The document is fetched
 * either by TvisSDK's scheduler or by a bare AdViewer. The creative is shown as a NonLinearView in
 * a TvisContainerView inside a Robolectric activity, and its pixels are counted by the server. A
 * third test covers the retry after a failed load. Each test builds its own activity and
 * container, and waits on state through pumpUntil.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.valvoro.tvis.AdViewer
import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.Ad
import ru.valvoro.tvis.settings.ComplexSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.valvoro.tvis.TvisSDK
import ru.valvoro.tvis.interfaces.TvisEventsListener
import ru.valvoro.tvis.views.NonLinearView
import ru.valvoro.tvis.views.TvisContainerView

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TvisSdkTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server, and
     * stop() shuts it down afterwards.
     */
    private val server = TestAdServer()

    @After
    fun stop() = server.stop()

    /**
     * Impression, start and complete pixels point at this server. The creative suggests 3 s on
     * screen. The extension carries the display time and the 50 percent left offset and width. The
     * Z pattern writes a numeric zone offset such as +0300, so the time is an absolute instant
     * whatever the sandbox's zone.
     */
    private fun tvisVast(displayAt: Date) = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="tvis"><InLine><AdSystem>test</AdSystem>
<Impression><![CDATA[${server.base}/t/impression]]></Impression>
<Creatives><Creative><NonLinearAds>
<NonLinear width="320" height="180" minSuggestedDuration="00:00:03">
<HTMLResource><![CDATA[<p>interactive</p>]]></HTMLResource>
</NonLinear>
<TrackingEvents><Tracking event="start"><![CDATA[${server.base}/t/start]]></Tracking><Tracking event="complete"><![CDATA[${server.base}/t/complete]]></Tracking></TrackingEvents>
</NonLinearAds></Creative></Creatives>
<Extensions><Extension type="TVIS">
<TVISDisplayAt>${SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(displayAt)}</TVISDisplayAt>
<TVISIFrameLeftInPlayerPercents>50</TVISIFrameLeftInPlayerPercents>
<TVISIFrameWidthInPlayerPercents>50</TVISIFrameWidthInPlayerPercents>
</Extension></Extensions>
</InLine></Ad></VAST>"""

    @Test
    fun anInteractiveAdvertIsFetchedAndShownOverTheStreamAtItsTime() {
        // The advert is due 2 s after the stream timestamp passed to start below, so it has to be
        // scheduled rather than shown at once.
        server.serve("/tvis", tvisVast(Date(System.currentTimeMillis() + 2000)))
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val container = TvisContainerView(activity).also { activity.setContentView(it) }
        // Hidden at first, so that finding it VISIBLE later proves the SDK itself revealed it.
        container.visibility = View.GONE
        val events = CopyOnWriteArrayList<String>()
        val sdk = TvisSDK.Builder()
            .setContainer(container)
            .setUrl("${server.base}/tvis")
            .setEventsListener(object : TvisEventsListener {
                override fun interactiveStart() { events.add("start") }
                override fun interactiveEnd() { events.add("end") }
                override fun interactiveRequest() { events.add("request") }
                override fun interactiveExpanded() {}
                override fun interactiveError(error: Throwable) { events.add("error $error") }
            })
            // Loading takes a few seconds of the sandbox's clock: the advert may start that late.
            .setDisplayAtMaxGapSec(30)
            .build()
        // The stream timestamp is the wall clock now, which the display time above is measured
        // against.
        sdk.start(System.currentTimeMillis())
        var shown = false
        // The check loop waits on the same clock, so it moves at about the pace of real time here.
        pumpUntil(timeoutMs = 30_000, stepMs = 5, state = { "$events ${server.requests}" }) {
            // Latched, because the overlay is visible only while the advert runs and is hidden
            // again by the time the end event arrives.
            shown = shown || container.visibility == View.VISIBLE && container.getChildAt(0) is NonLinearView
            "end" in events
        }
        sdk.cancel()
        // The complete pixel may be logged after the end event, so it gets its own wait, which
        // stops once exactly one hit is counted.
        pumpUntil { server.hits("/t/complete") == 1 }

        assertTrue(shown)
        // The exact list also checks that no error event appeared between request and end.
        assertEquals(listOf("request", "start", "end"), events.toList())
        assertEquals(View.GONE, container.visibility)
        assertEquals(1, server.hits("/t/impression"))
        assertEquals(1, server.hits("/t/start"))
    }

    @Test
    fun anAdvertThatFailsToLoadIsRequestedAgainThirtySecondsLater() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val container = TvisContainerView(activity).also { activity.setContentView(it) }
        val errors = CopyOnWriteArrayList<Throwable>()
        val sdk = TvisSDK.Builder()
            .setContainer(container)
            .setUrl("${server.base}/tvis")
            .setEventsListener(object : TvisEventsListener {
                override fun interactiveStart() {}
                override fun interactiveEnd() {}
                override fun interactiveRequest() {}
                override fun interactiveExpanded() {}
                override fun interactiveError(error: Throwable) { errors.add(error) }
            })
            .build()
        sdk.start(System.currentTimeMillis())
        // Nothing is served at /tvis in this test, so the first fetch ends in an error event.
        pumpUntil(state = { server.requests }) { errors.isNotEmpty() }
        // the stream moves on half a minute
        sdk.setStreamTimestamp(System.currentTimeMillis() + 31_000)
        pumpUntil(state = { "$errors ${server.requests}" }) { server.hits("/tvis") == 2 }
        sdk.cancel()
    }

    @Test
    fun theAdvertsNonLinearCreativeShowsInTheContainerForItsSuggestedTime() {
        // Display time now, so the creative is due as soon as it is processed.
        server.serve("/tvis", tvisVast(Date()))
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val container = TvisContainerView(activity).also { activity.setContentView(it) }
        val events = CopyOnWriteArrayList<String>()
        val listener = object : VastProcessingListener {
            override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) { events.add("wrapper") }
            override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) { events.add("error $error") }
            override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) { events.add("nobanner") }
            override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?) { events.add("processed ${ad?.creatives?.map { it.javaClass.simpleName }}") }
            override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) { events.add("start") }
            override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) { events.add("end") }
            override fun gotErrorWhilePlay(error: Throwable) { events.add("playError $error") }
        }
        // The viewer gets the container and activity as suppliers and reports through the
        // processing listener, without the SDK's scheduler.
        val viewer = AdViewer(ComplexSettings({ container }, { activity }, vastProcessingListener = listener), "${server.base}/tvis")
        var shown = false
        var failure: Throwable? = null
        // Errors are caught so the job still completes and the failure shows in the wait's state
        // string.
        val job = GlobalScope.launch(Dispatchers.Main) {
            try {
                viewer.prepareAd().await()
                viewer.playAd().await()
            } catch (e: Throwable) {
                failure = e
            }
        }
        pumpUntil(state = { "$events $failure ${server.requests}" }) {
            shown = shown || container.getChildAt(0) is NonLinearView
            job.isCompleted
        }
        pumpUntil { server.hits("/t/complete") == 1 }

        assertTrue(shown)
        // The inline advert holds a single NonLinear creative, and no wrapper, no-banner or error
        // events occur.
        assertEquals(listOf("processed [NonLinear]", "start", "end"), events.toList())
        // After playing, the viewer has removed its view from the container.
        assertEquals(0, container.childCount)
    }
}
