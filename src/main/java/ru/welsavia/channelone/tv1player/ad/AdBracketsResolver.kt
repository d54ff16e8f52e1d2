/*
 * Fills bracket placeholders in ad URLs with device values and per-session values, then strips
 * whatever placeholder is still unmatched. Device values are gathered once at construction into a
 * map keyed by each Bracket's bracketKey. Session values live in the caller-supplied mutable map,
 * and this class also writes the timestamp, cache-busting and play-head entries into it.
 * prepareUrl refreshes the dynamic entries, substitutes device values, then session values, then
 * removes leftovers. getParamsFromAdEngine returns the merged map instead of a URL.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getApplicationID
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getCacheBusting
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getDeviceModel
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getDeviceOS
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getDeviceVendor
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getPlayHead
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getIfaType
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getOsVersionMajor
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getOsVersionMinor
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getPageUrl
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getSdkVersion
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getTimestamp
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.getUserId
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils.UNDEFINED_BRACKET_VALUE
import ru.welsavia.channelone.tv1player.url.Bracket

class AdBracketsResolver internal constructor(
    private val currentSessionBrackets: MutableMap<String, String>
) {

    /**
     * Built once when the resolver is created and never recomputed.
     */
    private val deviceDependentlyBrackets: Map<String, String> = initDeviceDependentlyBrackets()

    private fun initDeviceDependentlyBrackets(): Map<String, String> {

        // EnumMap iterates in Bracket declaration order, and mapKeys keeps that order, so
        // substitution follows it. If two brackets share a key, the later entry wins.
        val brackets: Map<Bracket, String> = EnumMap<Bracket, String>(Bracket::class.java).apply {
            this[Bracket.USER_OS_NAME] = getDeviceOS()
            this[Bracket.USER_OS_VER_MAJOR] = getOsVersionMajor()
            this[Bracket.USER_OS_VER_MINOR] = getOsVersionMinor()
            this[Bracket.DEVICE_VENDOR] = getDeviceVendor()
            this[Bracket.DEVICE_MODEL] = getDeviceModel()
            this[Bracket.IFA] = getUserId()
            this[Bracket.IFATYPE] = getIfaType()
            this[Bracket.PAGEURL] = getPageUrl()
            this[Bracket.APPBUNDLE] = getApplicationID()
            this[Bracket.SDK_VERSION] = getSdkVersion()

            //  not implemented
            this[Bracket.CLIENTUA] = UNDEFINED_BRACKET_VALUE
            // These keys get UNDEFINED_BRACKET_VALUE, so their placeholders are replaced rather
            // than removed by the unknown-bracket pass.
            this[Bracket.DOMAIN] = UNDEFINED_BRACKET_VALUE
            this[Bracket.VASTVERSIONS] = UNDEFINED_BRACKET_VALUE
            this[Bracket.APIFRAMEWORKS] = UNDEFINED_BRACKET_VALUE
            this[Bracket.PLAYERSIZE] = UNDEFINED_BRACKET_VALUE
            this[Bracket.USER_BROWSER] = UNDEFINED_BRACKET_VALUE
            this[Bracket.USER_BROWSER_VER_MAJOR] = UNDEFINED_BRACKET_VALUE
            this[Bracket.USER_BROWSER_VER_MINOR] = UNDEFINED_BRACKET_VALUE
            this[Bracket.EXPAND_BUTTON_KEY_CODE] = UNDEFINED_BRACKET_VALUE
        }

        return brackets.mapKeys { (bracket) ->
            bracket.bracketKey
        }
    }

    private fun removeUnknownOrNoDataBrackets(url: String): String {
        // The UNKNOWN_BRACKET key is used as a regex, so every remaining match is deleted. It must
        // run after the known substitutions or it could remove them.
        return url.replace(Regex(Bracket.UNKNOWN_BRACKET.bracketKey), "")
    }

    private fun replaceBrackets(url: String, params: Map<String, String>): String {
        var replaceUrl = url

        params.forEach { (bracketKey, value) ->
            //encode() for url encoded
            replaceUrl = replaceUrl.replace(bracketKey, Uri.encode(value), true)
        }
        return replaceUrl
    }

    private fun updateDynamicVars() {
        // Refreshed on every call so each URL or parameter snapshot gets fresh values.
        currentSessionBrackets[Bracket.TIMESTAMP.bracketKey] = getTimestamp()
        currentSessionBrackets[Bracket.CACHEBUSTING.bracketKey] = getCacheBusting()
    }

    /**
     * Refreshes the dynamic entries, then merges the two maps. With plus, a session value
     * overrides a device value under the same key.
     */
    fun getParamsFromAdEngine() = updateDynamicVars().let {
        deviceDependentlyBrackets + currentSessionBrackets
    }

    /**
     * Holds this resolver's lock while it refreshes and reads the shared session map.
     */
    @Synchronized
    fun prepareUrl(urlWithMustaches: String): String {
        updateDynamicVars()

        var actualUrlWithBrackets = urlWithMustaches

        actualUrlWithBrackets = replaceBrackets(actualUrlWithBrackets, deviceDependentlyBrackets)
        // Device values are applied first, so for a key present in both maps the URL gets the
        // device value.
        actualUrlWithBrackets = replaceBrackets(actualUrlWithBrackets, currentSessionBrackets)
        actualUrlWithBrackets = removeUnknownOrNoDataBrackets(actualUrlWithBrackets)

        return actualUrlWithBrackets
    }


    fun setFrameTimestamp(frameTimestamp: Long) {
        // Stays in the session map and is used by every later prepareUrl or getParamsFromAdEngine
        // call until it is set again.
        currentSessionBrackets[Bracket.MEDIAPLAYHEAD.bracketKey] = getPlayHead(frameTimestamp)
    }
}
