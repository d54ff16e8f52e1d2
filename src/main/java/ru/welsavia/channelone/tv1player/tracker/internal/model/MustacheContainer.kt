/*
 * Collects the placeholder values for one tracking request. Event name, timestamps, ad, API URL
 * and error details go into an EnumMap keyed by Mustache, while timer and ad counter values are
 * held as separate maps taken from TimeCountsResolver and AdCounter. Setters that take nullable
 * input skip null and leave any earlier value in place, so one container can be filled in several
 * steps before its maps are read. refreshTime must be called for the event timestamps to be
 * present.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.tracker.internal.AdCounter
import ru.welsavia.channelone.tv1player.tracker.internal.AdTrackingData
import ru.welsavia.channelone.tv1player.tracker.internal.TimeCountsResolver
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.AD_POSITION
import ru.welsavia.channelone.tv1player.url.Mustache.API_URL
import ru.welsavia.channelone.tv1player.url.Mustache.CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC
import ru.welsavia.channelone.tv1player.url.Mustache.CREATIVE_SRC_TYPE
import ru.welsavia.channelone.tv1player.url.Mustache.CREATIVE_SRC_URL
import ru.welsavia.channelone.tv1player.url.Mustache.ERROR_ADV
import ru.welsavia.channelone.tv1player.url.Mustache.ERROR_ID
import ru.welsavia.channelone.tv1player.url.Mustache.ERROR_TITLE
import ru.welsavia.channelone.tv1player.url.Mustache.EVENT_NAME
import ru.welsavia.channelone.tv1player.url.Mustache.EVENT_TS
import ru.welsavia.channelone.tv1player.url.Mustache.EVENT_TS_MSEC
import ru.welsavia.channelone.tv1player.url.Mustache.INDIVIDUAL_ERROR_CODE
import ru.welsavia.channelone.tv1player.url.Mustache.VAST_URL

/**
 * MustacheContainer is a class that holds mustaches and their replacements
 * for a specific event, ad, or error.
 *
 */
internal class MustacheContainer {

    val mustachesForRequest: MutableMap<Mustache, String> = EnumMap<Mustache, String>(Mustache::class.java)
    /**
     * Null until setTimers is called; likewise adCounterMustaches stays null until setAdCounters
     * is called.
     */
    var timeCounterMustaches: Map<Mustache, String>? = null
    var adCounterMustaches: Map<Mustache, String>? = null

    /**
     * Returns event name.
     */
    val eventName: String
        get() = mustachesForRequest[EVENT_NAME] ?: UNKNOWN_EVENT

    fun refreshTime() {
        // Seconds and milliseconds since the epoch, read from two separate clock calls.
        mustachesForRequest[EVENT_TS] = MustacheUtils.getCurrentUserTime()
        mustachesForRequest[EVENT_TS_MSEC] = MustacheUtils.getCurrentUserTimeMsec()
    }

    fun setAdCounters(adCounter: AdCounter) {
        adCounterMustaches = adCounter.getCounterValues()
    }

    fun setAdData(adTrackingData: AdTrackingData?) {
        // A null argument changes nothing, and each null field inside it keeps that key's previous
        // value.
        adTrackingData ?: return
        adTrackingData.vastUrl?.let { mustachesForRequest[VAST_URL] = it }
        adTrackingData.contentUrl?.let { mustachesForRequest[CREATIVE_SRC_URL] = it }
        adTrackingData.contentType?.let { mustachesForRequest[CREATIVE_SRC_TYPE] = it }
        // Only the three roll types set AD_POSITION; any other type leaves it as it was.
        when (adTrackingData.adType) {
            AdType.PREROLL -> mustachesForRequest[AD_POSITION] = TYPE_PREROLL
            AdType.MIDROLL -> mustachesForRequest[AD_POSITION] = TYPE_MIDROLL
            AdType.PAUSEROLL -> mustachesForRequest[AD_POSITION] = TYPE_PAUSEROLL
            else -> {}
        }
    }

    fun setAdLoadingTime(msec: Long) {
        mustachesForRequest[CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC] = msec.toString()
    }

    fun setApiUrl(apiUrl: String) {
        // An empty URL is ignored, so an earlier value is not overwritten with empty text.
        if (apiUrl.isNotEmpty()) mustachesForRequest[API_URL] = apiUrl
    }

    fun setErrorAdv(throwable: Throwable?) {
        // A null throwable or a null message gives unknown error. A message over 200 characters is
        // cut to its first 199, so a 250-character message keeps characters 0 to 198, and one of
        // exactly 200 characters stays whole.
        val errorAdv = if (throwable?.message == null) {
            UNKNOWN_ERROR
        } else if ((throwable.message?.length ?: 0) > 200) {
            throwable.message?.substring(0, 199) ?: UNKNOWN_ERROR
        } else {
            throwable.message ?: UNKNOWN_ERROR
        }

        mustachesForRequest[ERROR_ADV] = errorAdv
    }

    fun setErrorId(errorId: String?) {
        errorId?.let { mustachesForRequest[ERROR_ID] = it }
    }

    /**
     * A null message leaves any existing title untouched, unlike the Throwable overload, which
     * always writes one.
     */
    fun setErrorTitle(message: String?) {
        message?.let {
            mustachesForRequest[ERROR_TITLE] = it
        }
    }

    fun setErrorTitle(throwable: Throwable) {
        val className = throwable::class.java.name
        // Keeps the text after the last dot of the fully qualified name, so
        // java.lang.IllegalStateException gives IllegalStateException and a nested class keeps its
        // Outer$Inner form. A name with no dot gives an empty title.
        val errorTitle = className.substringAfterLast(".", "")
        mustachesForRequest[ERROR_TITLE] = errorTitle
    }

    fun setEventName(eventName: String) {
        mustachesForRequest[EVENT_NAME] = eventName
    }

    fun setIndividualErrorCode(individualErrorCode: String?) {
        individualErrorCode?.let { mustachesForRequest[INDIVIDUAL_ERROR_CODE] = it }
    }

    fun setTimers(timersContainer: TimeCountsResolver) {
        timeCounterMustaches = timersContainer.getTimerValues()
    }

    companion object {
        private const val TYPE_PREROLL = "preroll"
        private const val TYPE_MIDROLL = "midroll"
        private const val TYPE_PAUSEROLL = "pauseroll"

        private const val UNKNOWN_EVENT = "unknown event"
        private const val UNKNOWN_ERROR = "unknown error"
        private const val UNKNOWN_ERROR_CODE = "000000"
    }
}
