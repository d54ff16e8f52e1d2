/*
 * Support code for the ad SDK tests. TestAdServer serves VAST documents and video and logs every
 * request, and inlineVast and wrapperVast write documents whose pixels point back at it. AdHarness
 * builds an activity and settings that send the SDK's callbacks to RecordingListeners, and
 * pumpUntil drives the main looper so coroutines and timers move on.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.Activity
import android.widget.FrameLayout
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import ru.valvoro.ctc_android_adsdk.adSettings.AdCallbacks
import ru.valvoro.ctc_android_adsdk.adSettings.AdData
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener

/**
 * A local ad server for the tests: answers the documents it is given by path and records every
 * request, tracking pixels included.
 */
class TestAdServer : NanoHTTPD("127.0.0.1", 0) {
    /**
     * Keyed by request path without the query. Each Pair holds the MIME type first and then the
     * body.
     */
    val documents = HashMap<String, Pair<String, String>>()
    /**
     * Server threads append while tests read, which CopyOnWriteArrayList allows without
     * ConcurrentModificationException.
     */
    val requests = CopyOnWriteArrayList<String>()

    /**
     * Port 0 lets the system pick a free port, so the real one is known only from listeningPort
     * after start.
     */
    val base: String get() = "http://127.0.0.1:$listeningPort"

    fun serve(path: String, body: String, mime: String = "application/xml") = apply {
        documents[path] = mime to body
    }

    override fun serve(session: IHTTPSession): Response {
        val query = session.queryParameterString
        // The query is appended only when present, so a bare request is logged as just its path.
        requests.add(session.uri + if (query.isNullOrEmpty()) "" else "?$query")
        // A path with no document gets a 404, which is how a test makes a VAST load fail.
        val document = documents[session.uri]
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no ${session.uri}")
        return newFixedLengthResponse(Response.Status.OK, document.first, document.second)
    }

    /**
     * Counts by path alone, so pixels that carry filled macros still count.
     */
    fun hits(path: String) = requests.count { it.substringBefore('?') == path }

    init {
        // This block follows the property initializers, which run in order, so both collections
        // exist before serving starts. true runs the server on daemon threads.
        start(SOCKET_READ_TIMEOUT, true)
    }
}

/** An inline VAST document with one linear video creative whose pixels go to base/t/EVENT. */
fun inlineVast(
    base: String,
    duration: String = "00:00:08",
    skipOffset: String? = null,
    impression: String = "$base/t/impression",
    extensions: String = "",
    clickThrough: String = "$base/landing",
    mediaFiles: String = "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\" height=\"360\"><![CDATA[$base/video.mp4]]></MediaFile>"
): String {
    // Each of these ten events gets its own pixel path under /t/, the names tests pass to hits.
    val events = listOf("start", "creativeView", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close", "pause", "acceptInvitation")
        .joinToString("") { "<Tracking event=\"$it\"><![CDATA[$base/t/$it]]></Tracking>" }
    val skip = skipOffset?.let { " skipoffset=\"$it\"" } ?: ""
    return """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="ad-1"><InLine>
<AdSystem>test</AdSystem><AdTitle>Inline</AdTitle>
<Impression><![CDATA[$impression]]></Impression>
<NoBannerError><![CDATA[$base/t/error]]></NoBannerError>
<Creatives><Creative><Linear$skip>
<Duration>$duration</Duration>
<TrackingEvents>$events</TrackingEvents>
<VideoClicks><ClickThrough><![CDATA[$clickThrough]]></ClickThrough><ClickTracking><![CDATA[$base/t/click]]></ClickTracking></VideoClicks>
<MediaFiles>$mediaFiles</MediaFiles>
</Linear></Creative></Creatives>
<Extensions>$extensions</Extensions>
</InLine></Ad></VAST>"""
}

/** A wrapper whose tag URI is tagUri, with its own impression and tracking. */
fun wrapperVast(base: String, tagUri: String): String = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="wrap-1"><Wrapper>
<AdSystem>test</AdSystem>
<VASTAdTagURI><![CDATA[$tagUri]]></VASTAdTagURI>
<Impression><![CDATA[$base/t/wrapper-impression]]></Impression>
<NoBannerError><![CDATA[$base/t/wrapper-error]]></NoBannerError>
<Creatives><Creative><Linear><TrackingEvents><Tracking event="complete"><![CDATA[$base/t/wrapper-complete]]></Tracking></TrackingEvents></Linear></Creative></Creatives>
</Wrapper></Ad></VAST>"""

/** Records what the ad SDK tells the player. */
class RecordingListeners : VastProcessingListener, VastViewOverlayTrackingListener, ru.valvoro.ctc_android_adsdk.view.AdViewListener {
    val events = CopyOnWriteArrayList<String>()
    /**
     * The id of each AdData passed to startPlayingAd, in play order.
     */
    val playedAdIds = CopyOnWriteArrayList<String>()

    override fun gotWrapperAd(ad: AdData) { events.add("wrapper") }
    override fun gotErrorWhileUnwrap(ad: AdData, error: Throwable) { events.add("unwrapError") }
    override fun gotNoBannerWhileUnwrap(ad: AdData) { events.add("noBanner") }
    override fun startPlayingAd(ad: AdData) { events.add("startPlaying"); playedAdIds.add(ad.id) }
    override fun endPlayingAd(ad: AdData) { events.add("endPlaying") }
    override fun endProcessingAd(ad: AdData) { events.add("endProcessing") }

    override fun onBuffering(isBuffered: Boolean) {}
    override fun onSkip() { events.add("onSkip") }
    override fun onClose() { events.add("onClose") }
    override fun onTimeUpdate(durationSec: Int) {}
    override fun onExpanded() {}
    override fun goTo() { events.add("goTo") }
    override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {}
    override fun onPlay() {}

    override fun onAdFirstQuartile(view: ru.valvoro.interfaces.AdView) { events.add("firstQuartile") }
    override fun onAdMidpoint(view: ru.valvoro.interfaces.AdView) { events.add("midpoint") }
    override fun onAdThirdQuartile(view: ru.valvoro.interfaces.AdView) { events.add("thirdQuartile") }
    override fun onAdFinished(view: ru.valvoro.interfaces.AdView) { events.add("finished") }
}

/** An activity with an ad container, and settings that play adverts in it. */
class AdHarness(
    val listeners: RecordingListeners = RecordingListeners(),
    skippable: Boolean? = true,
    confirmation: (((Boolean) -> Unit) -> Unit)? = { it(true) },
    urlClick: ((String) -> Unit)? = null,
    mustaches: Map<String, String>? = null,
    brackets: Map<String, String>? = null
) {
    // setup() takes the activity through create, start and resume before the container becomes its
    // content.
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val container = FrameLayout(activity).also { activity.setContentView(it) }
    // confirmation defaults to answering true at once and skippable to true, so adverts play and
    // may be skipped unless a test passes otherwise.
    val settings = ComplexSettings(
        adCallbacks = object : AdCallbacks {
            override fun getAdContainer() = container
        },
        context = { activity },
        vastUrlClickListener = urlClick,
        vastOverlayTrackingListener = listeners,
        vastProcessingListener = listeners,
        isSkippableForAdvert = skippable,
        confirmation = confirmation,
        paramsFromAdEngine = mustaches,
        paramsFromAdBracketEngSrc = brackets,
        userAgent = "adsdk-test"
    )

    // The provider reads videoMs each time a video opens, and because it is set on
    // ShadowMediaPlayer it applies to every harness.
    init {
        // Robolectric has no decoder: every video the MediaPlayer opens lasts this long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(videoMs, 0) }
    }

    companion object {
        /**
         * 8000 ms matches inlineVast's default 00:00:08, so the player and the VAST agree on the
         * length.
         */
        var videoMs = 8000
    }
}

/**
 * Runs the main looper in steps of its clock (50 ms by default), letting other threads work 5 ms
 * of real time between steps, until done() holds.
 */
fun pumpUntil(timeoutMs: Long = 20_000, stepMs: Long = 50, state: () -> Any? = { null }, done: () -> Boolean) {
    // The sandbox's clock (SystemClock, and System.currentTimeMillis in its classes) only moves here.
    val end = System.nanoTime() / 1_000_000 + timeoutMs
    // done() is checked before each step, so a condition that already holds returns without moving
    // the clock.
    while (!done()) {
        // The deadline counts real time, and state() goes into the message to show how far things
        // got.
        check(System.nanoTime() / 1_000_000 < end) { "timed out: ${state()}" }
        // Moves the main looper's clock by stepMs and runs the tasks that became due, coroutine
        // resumptions and ad timers among them.
        ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
        // The short real pause lets the server, download and player threads deliver results before
        // the next step.
        Thread.sleep(5)
    }
}
