package ru.valvoro.tvis

import android.view.View
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.tvis.brackets.AdBracketsResolver
import ru.valvoro.tvis.interfaces.TvisEventsListener
import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.Ad
import ru.valvoro.tvis.models.Extension
import ru.valvoro.tvis.settings.ComplexSettings
import ru.valvoro.tvis.settings.VastViewOverlayTrackingListener
import ru.valvoro.tvis.utils.TrackingUtils
import ru.valvoro.tvis.views.TvisContainerView
import java.util.TreeSet
import kotlin.coroutines.CoroutineContext

/**
 * The main class for managing interactive advertising.
 *
 * This class controls the advertising flow on the device, including ad fetching
 * and timing.
 *
 * @property container A container for displaying ads.
 * @property url The URL of the advertising server for fetching ads.
 * @property eventsListener A listener for advertising events (e.g., start, click, error).
 * @property onURLClick Callback for clicks on video ads.
 * @property displayAtMaxGapSec Maximum delay, in seconds, after the scheduled time at which an ad may still start.
 * @property valuesForMustaches Dictionary with values for replacing placeholders in ad URLs.
 * @property userAgent User-Agent string for network requests.
 */
class TvisSDK private constructor(
    private val container: TvisContainerView,
    private val url: String,
    private val eventsListener: TvisEventsListener?,
    private val onURLClick: (String) -> Unit,
    private val displayAtMaxGapSec: Int,
    private val valuesForMustaches: Map<String, String>?,
    private val userAgent: String,
) : CoroutineScope {

    /**
     * Builder for creating a `TvisSDK` instance.
     */
    class Builder {
        private var container: TvisContainerView? = null
        private var url: String? = null
        private var eventsListener: TvisEventsListener? = null
        private var onURLClick: (String) -> Unit = { }
        /**
         * Default gap is 2 seconds.
         */
        private var tvisDisplayAtMaxGapSec: Int = 2
        private var valuesForMustaches: Map<String, String>? = null
        /**
         * Falls back to an empty string when the system has no http.agent property.
         */
        private var userAgent: String = System.getProperty("http.agent") ?: ""

        /**
         * Sets a container for displaying ads.
         * @param container A `TvisContainerView` to display ads.
         */
        fun setContainer(container: TvisContainerView) = apply {
            this.container = container
        }

        /**
         * Sets the advertising server URL.
         * @param url The URL of the server for fetching ads.
         */
        fun setUrl(url: String) = apply {
            this.url = url
        }

        /**
         * Sets the ad events listener.
         * @param eventsListener A listener for ad lifecycle events.
         */
        fun setEventsListener(eventsListener: TvisEventsListener) = apply {
            this.eventsListener = eventsListener
        }

        /**
         * Sets a listener for clicks on video ads.
         */
        fun setOnUrlClickListener(onURLClick: (String) -> Unit) = apply {
            this.onURLClick = onURLClick
        }

        /** Sets the values that replace the placeholders in the ads' URLs. */
        fun setValuesForMustaches(valuesForMustaches: Map<String, String>?) = apply {
            this.valuesForMustaches = valuesForMustaches
        }

        /** Sets the maximum delay, in seconds, after the scheduled time at which an ad may still start. */
        fun setDisplayAtMaxGapSec(tvisDisplayAtMaxGapSec: Int) = apply {
            this.tvisDisplayAtMaxGapSec = tvisDisplayAtMaxGapSec
        }

        /**
         * Sets the User-Agent string for network requests.
         * @param userAgent User-Agent string.
         */
        fun setUserAgent(userAgent: String) = apply {
            this.userAgent = userAgent
        }

        /**
         * Creates a new `TvisSDK` instance based on current builder settings.
         * @return A new `TvisSDK` instance.
         * @throws `IllegalStateException` when the required arguments (container, url) are not specified.
         */
        fun build(): TvisSDK {
            // Container and a non-blank URL are required; every other setting has a default.
            val container = container ?: throw IllegalStateException("Tvis view container is null")
            val url = url
            if (url.isNullOrBlank()) {
                throw IllegalStateException("Tvis url is null or empty")
            }

            return TvisSDK(
                container,
                url,
                eventsListener,
                onURLClick,
                tvisDisplayAtMaxGapSec,
                valuesForMustaches,
                userAgent
            )
        }
    }

    data class StartAdTimePoint(
        val ad: AdViewer,
        val time: Long,
    )

    /**
     * Sorted in descending order and seeded with 0, so the first loop tick sees a request time
     * below the stream time and fetches at once.
     */
    private val requestTimeline: TreeSet<Long> = TreeSet<Long> { o1, o2 -> o2.compareTo(o1) }.apply {
        add(0)
    }
    /**
     * Sorted by start time in descending order; the comparator treats equal times as equal, so a
     * second ad with the same start time is not added.
     */
    private val startTimeline: TreeSet<StartAdTimePoint> = TreeSet<StartAdTimePoint> { o1, o2 -> o2.time.compareTo(o1.time) }
    private val job: CompletableJob = SupervisorJob()
    private var deltaTimestamp = 0L
    private var currentAd: AdViewer? = null
    private var lastTvisServerUrl: String? = null
    private val adBracketResolver = AdBracketsResolver(container.context)
    private var checkLoop: Job? = null
    private val nonLinearTrackingListener = object : VastViewOverlayTrackingListener {
        override fun onSizeChanged(
            left: Double,
            top: Double,
            width: Double,
            height: Double
        ) {
            // The overlay reports percentages, and the container takes fractions: 25.0 becomes
            // 0.25.
            launch(Dispatchers.Main) {
                container.setPositions(
                    left = left.toFloat() / 100,
                    top = top.toFloat() / 100,
                    width = width.toFloat() / 100,
                    height = height.toFloat() / 100
                )
            }
        }

        override fun onExpanded() {
            // GlobalScope keeps this callback from being cancelled along with the SDK job.
            GlobalScope.launch(Dispatchers.Main) {
                eventsListener?.interactiveExpanded()
            }
        }
    }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the check loop or other
     * children.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Updates the TvisServer URL, if necessary.
     *
     * @param url URL to check and possibly update.
     */
    private suspend fun checkAndUpdateNewTvisUrlServer(url: String?) {
        // A blank or unchanged URL leaves everything as is. A new one cancels the current ad,
        // drops all pending starts and forces an immediate request.
        if (url == null || url.isBlank() || url == lastTvisServerUrl) {
            return
        }
        lastTvisServerUrl = url
        currentAd?.cancel()
        synchronized(this) {
            requestTimeline.clear()
            requestTimeline.add(0)
            startTimeline.clear()
        }
    }

    /**
     * Loads a video ad from the server and processes it.
     */
    private suspend fun fetch(url: String?, timestamp: Long) {
        url ?: return
        val randInt = TrackingUtils.getRandomU32Int().toString()
        val listener = NonLinearVastProcessingListener(eventsListener)
        val settings = ComplexSettings(
            ::container,
            { container.context },
            null,
            onURLClick,
            listener,
            nonLinearTrackingListener,
            null,
            false,
            null,
            null,
            valuesForMustaches,
            userAgent
        )

        val processedUrl = prepareUrl(url, randInt)
        // No next request time is added on this path, so fetching resumes only after the server
        // URL changes.
        if (processedUrl.isEmpty()) {
            coroutineScope { // Создает новый CoroutineScope внутри существующего корутинного контекста.
                launch(Dispatchers.Main) {
                    eventsListener?.interactiveError(IllegalArgumentException("Tvis url is null or empty"))
                }
            }
            return
        }
        try {
            val adViewer = AdViewer(settings, processedUrl)
            // Runs when processing ends. The ad starts at its display-at extension, or else at the
            // request time. The next request defaults to 30 s later, and a next-request time in
            // the past also becomes +30 s: request at 100_000 with next 90_000 gives 130_000. It
            // runs on the advert's loading thread, so the timelines are taken under the lock.
            listener.onEndProcessingAd = { adInline -> synchronized(this) {
                val adDisplayAt =
                    adInline?.extensions?.filterIsInstance<Extension.TVISDisplayAt>()?.firstOrNull()
                        ?.value
                        ?: timestamp
                startTimeline.add(StartAdTimePoint(adViewer, adDisplayAt))

                val nextRequestAt =
                    adInline?.extensions?.filterIsInstance<Extension.TVISNextRequestAt>()
                        ?.firstOrNull()?.value ?: (timestamp + 30_000)
                if (nextRequestAt < timestamp) {
                    requestTimeline.add(timestamp + 30_000)
                } else {
                    requestTimeline.add(nextRequestAt)
                }
            } }
            withContext(Dispatchers.Main) {
                try {
                    adViewer.prepareAd().await()
                } catch (e: Exception) {
                    // A failed preparation retries after 30 seconds, as a failed fetch does.
                    synchronized(this@TvisSDK) { requestTimeline.add(timestamp + 30_000L) }
                    launch(Dispatchers.Main) {
                        eventsListener?.interactiveError(e)
                    }
                }
            }
        } catch (e: Exception) {
            // A failed fetch retries after 30 seconds.
            val retryDelayMs = 30_000L
            synchronized(this) { requestTimeline.add(timestamp + retryDelayMs) }
            // Обрабатываем ошибку подготовки рекламы.
            coroutineScope { // Создает новый CoroutineScope внутри существующего корутинного контекста.
                launch(Dispatchers.Main) {
                    eventsListener?.interactiveError(e) // Сообщаем об ошибке.
                }
            }
            return
        }
    }

    /**
     * Removes elements from the timeline that fall short of a specified time,
     * and fetches a new ad if necessary.
     *
     * @param timestamp Current timestamp to compare with timeline items.
     */
    @Synchronized
    private fun fetchIfNeeded(timestamp: Long) {
        // Удаляет элементы из графика, которые находятся ниже заданного момента времени,
        // чтобы не обрабатывать их.

        val shouldFetch = requestTimeline.any { it < timestamp }

        requestTimeline.removeAll { it < timestamp }

        if (shouldFetch) {
            // Uses the last accepted server URL, and fetch returns at once while that is null.
            launch(Dispatchers.IO) {
                fetch(lastTvisServerUrl, timestamp)
            }
            launch(Dispatchers.Main) {
                eventsListener?.interactiveRequest()
            }
        }
    }

    /**
     * URL for fetching video ads.
     */
    private val actualTvisUrl
        get() = url

    /**
     * Starts playing an ad in a main thread, if necessary.
     */
    @Synchronized
    private fun playAdIfNeeded(timestamp: Long) {

        // Drops starts that are too late to show. With a 2-second gap, a point at 10_000 is
        // dropped once the timestamp passes 12_000.
        startTimeline.removeAll { it.time + displayAtMaxGapSec * 1000 < timestamp }

        // The set is in descending order, so the last match is the smallest due time. With points
        // at 9_000 and 11_000 and timestamp 12_000, the 9_000 point is chosen.
        val dueStart = startTimeline.lastOrNull { it.time < timestamp }

        // Every due point is dropped, including the chosen one when an ad is already playing, so a
        // skipped ad is never retried.
        startTimeline.removeAll { it.time < timestamp }

        if (dueStart != null) {
            // Only one ad plays at a time.
            if (currentAd != null) {
                return
            }
            currentAd = dueStart.ad
            launch(Dispatchers.Main) {
                // show view
                container.visibility = View.VISIBLE
                try {
                    dueStart.ad.playAd().await() // Ожидаем завершения задачи.
                } catch (e: Exception) {
                    launch(Dispatchers.Main) { // Переключается на основной поток и выполняет следующий блок кода
                        // в контексте основного потока.
                        eventsListener?.interactiveError(e) // Сообщаем об ошибке.
                    }
                }
                // Runs after playback ends or fails, so the next due point can take over.
                container.visibility = View.GONE
                currentAd = null
            }
        }
    }

    /**
     * Prepares a URL by replacing placeholders with actual values.
     *
     * @param url Original URL that needs to be processed.
     * @param randInt Random number string; not used by the resolver.
     * @return Processed URL with placeholders replaced by actual values.
     */
    private fun prepareUrl(url: String, randInt: String): String {
        // randInt is not passed on.
        return adBracketResolver.prepareUrl(url)
    }

    fun adIsPlayingNow(): Boolean {
        return currentAd != null
    }

    fun setStreamTimestamp(timestamp: Long) {
        // Resyncs the stream clock used by the check loop. Calling it with 400_000 when the wall
        // clock reads 1_000_000 stores 600_000.
        deltaTimestamp = System.currentTimeMillis() - timestamp
        launch {
            currentAd?.setMediaPlayHead(timestamp)
        }
    }

    fun start(timestamp: Long) {
        deltaTimestamp = System.currentTimeMillis() - timestamp
        // Polls once a second on IO. Calling start again replaces the loop that is running.
        checkLoop?.cancel()
        checkLoop = launch(Dispatchers.IO) {
            while (isActive) {
                // Stream time is wall time minus the offset from start or setStreamTimestamp. With
                // now 1_000_000 and offset 600_000, this gives 400_000.
                val timestampMs = System.currentTimeMillis() - deltaTimestamp

                adBracketResolver.setFrameTimestamp(timestampMs)
                // This runs first because a URL change clears both timelines and reseeds the 0
                // request, so the fetch below goes to the new server in the same tick.
                checkAndUpdateNewTvisUrlServer(actualTvisUrl)
                playAdIfNeeded(timestampMs)
                fetchIfNeeded(timestampMs)

                delay(1000L) // Задержка на 1 секунду (1000 миллисекунд)
            }
        }
    }

    private class NonLinearVastProcessingListener(
        val statisticTracker: TvisEventsListener?
    ) : VastProcessingListener {
        /**
         * Set per fetch, before prepareAd, so processing of that ad reports to its own callback.
         */
        var onEndProcessingAd:((ad: Ad.InLine?) -> Unit)? = null

        override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            GlobalScope.launch(Dispatchers.Main) {
                statisticTracker?.interactiveEnd()
            }
        }

        override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?) {
            onEndProcessingAd?.invoke(ad)
        }

        override fun gotErrorWhilePlay(error: Throwable) {
            GlobalScope.launch(Dispatchers.Main) {
                statisticTracker?.interactiveError(error)
            }
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) {
            GlobalScope.launch(Dispatchers.Main) {
                statisticTracker?.interactiveError(error)
            }
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) {
        }

        override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) {
        }

        override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            GlobalScope.launch(Dispatchers.Main) {
                statisticTracker?.interactiveStart()
            }
        }
    }
}
