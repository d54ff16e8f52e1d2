/*
 * Builds a LiveStreamInfo from the API's live stream list, an optional session, the ad
 * configuration and two optional helpers. Each playlist kind (HLS, MPD, MPDP) goes through the
 * same steps: add the session token as an "s" query parameter, resolve mustache placeholders, then
 * try a Teleport rewrite. Rewritten URLs are placed ahead of the unrewritten ones. Preroll,
 * midroll and pauseroll ads are gathered from both the position-based ad list and the older adList
 * fields. Server deltas are scaled by 1000, and the method throws when the list is missing or
 * yields no stream URL at all.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import android.net.Uri
import com.dorsaren.sdk.TeleportSDK
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.StringUtils

internal object LiveInfoStreamMapper {

    /**
     * A null session or advertStream is tolerated, meaning no token or no ads, but a null
     * liveStreamList is rejected with ErrorId.API1EM before any URL work is done.
     */
    @JvmStatic
    fun map(
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?,
        apiMustacheResolver: ApiMustacheResolver?,
        teleportSDK: TeleportSDK?
    ): LiveStreamInfo {
        if (liveStreamList == null) {
            throw StreamFormatInfoException(ErrorId.API1EM, "Empty live stream list")
        } else {
            // The token may be null here, in which case addToken returns each url unchanged and
            // logs a warning once per url.
            val sessionToken = session?.session
            val hls = processHlsPlayList(liveStreamList, sessionToken, apiMustacheResolver, teleportSDK)
            val mpdp = processMpdpPlayList(liveStreamList, sessionToken, apiMustacheResolver, teleportSDK)
            val mpd = processMpdPlayList(liveStreamList, sessionToken, apiMustacheResolver, teleportSDK)

            // The mapping fails only when all three lists are empty, so one usable format is
            // enough. The check counts StreamUrl entries, so an entry whose url is empty still
            // counts here even though StreamDataMapper later drops it.
            if (hls.isEmpty() && mpdp.isEmpty() && mpd.isEmpty()) {
                throw EmptyUrlsQueueException("Config is have no stream url")
            }

            // A missing geo or country becomes an empty string rather than null.
            val geoZone = liveStreamList.geo.orEmpty()
            val countryCode = liveStreamList.country.orEmpty()

            val preRollUrlList = processPreRollUrl(advertStream)
            val midRollUrlList = processMidRollUrl(advertStream)
            val pauseRollUrlList = processPauseRollUrl(advertStream)

            // A missing delta means 0, and a present one is multiplied by 1000, e.g. 3 becomes
            // 3000. The same rule applies to the mpd and timezone deltas below.
            val hlsDelta = liveStreamList.hlsTimeStampDelta?.toLong()
                ?.times(1000)
                ?: 0L
            val mpdDelta = liveStreamList.dashTimeStampDelta?.toLong()
                ?.times(1000)
                ?: 0L

            val timeZoneDelta = liveStreamList.clientTimezoneDelta?.toLong()
                ?.times(1000)
                ?: 0L

            val generatedInfo = LiveStreamInfo(
                geoZone = geoZone,
                countryCode = countryCode,
                hls = hls,
                mpd = mpd,
                mpdp = mpdp,
                preRollUrlList = preRollUrlList,
                pauseRollUrlList = pauseRollUrlList,
                midRollUrlList = midRollUrlList,
                hlsTimeStampDelta = hlsDelta,
                mpdTimeStampDelta = mpdDelta,
                serverTimeZoneDelta = timeZoneDelta
            )
            Loggi.w(generatedInfo.toString())
            return generatedInfo
        }
    }

    /**
     * The session check runs first, so without a session the url is returned as is, with null
     * turned into an empty string. Otherwise "&" or "?" is chosen by whether the url already holds
     * a "?", e.g. "a.m3u8?x=1" with session "abc" gives "a.m3u8?x=1&s=abc", and "a.m3u8" gives
     * "a.m3u8?s=abc".
     */
    private fun addToken(urlString: String?, session: String?): String {
        when {
            session.isNullOrEmpty() -> {
                Loggi.w("SESSION", "Hls session value is null or empty")
                return urlString.orEmpty()
            }
            urlString.isNullOrEmpty() -> return ""
            urlString.contains("?") -> return "$urlString&s=$session"
            else -> return "$urlString?s=$session"
        }
    }

    /**
     * Each non-null url yields a StreamUrl pairing the raw url with its tokenized,
     * mustache-resolved form. When Teleport changes that form, an extra entry is added for it.
     * E.g. for [a, b] where only b is rewritten, the result is [b', a, b].
     */
    private fun processHlsPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?,
        teleportSDK: TeleportSDK?
    ): List<StreamUrl> {
        val liveStreamUrlList = liveStreamList.hls.orEmpty()
        val resultList = ArrayList<StreamUrl>()
        val invariantList = ArrayList<StreamUrl>()
        for (url in liveStreamUrlList) {
            if (url == null) continue

            val urlWithToken = addToken(url, session)
            val modifiedUrl = StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            // The unrewritten entry is added for every url, so each source keeps a fallback even
            // when Teleport rewrites it.
            invariantList.add(StreamUrl(url, modifiedUrl))
            val changedUrl = replaceUrlToTeleport(modifiedUrl, teleportSDK)

            // Plain string equality decides this, so when Teleport returns the same url, or fails
            // and falls back to the input, no duplicate entry is added.
            if (changedUrl != modifiedUrl) {
                resultList.add(StreamUrl(url, changedUrl))
            }
        }

        // Teleport urls go first, the original ones follow as fallback
        return resultList + invariantList
    }

    /**
     * Ads come from adPositions entries whose type is "ad_position" and position is "midroll",
     * each converted by toAdObject with nulls dropped. The non-null legacy adList.midRollUrl
     * strings are then appended, wrapped as AdObject.Modern. Position-based ads therefore come
     * first. A null advertStream gives an empty list.
     */
    private fun processMidRollUrl(advertStream: AdvertStream?): MutableList<AdObject> {
        val midRollUrlList = mutableListOf<AdObject>()

        advertStream?.adPositions
            ?.filterNotNull()
            ?.filter { it.type == "ad_position" }
            ?.forEach {
                val tempList = mutableListOf<AdObject>()

                it.ads.forEach { adObj ->
                    val newObject = adObj?.toAdObject()

                    if (newObject != null) {
                        tempList.add(newObject)
                    }
                }

                if (it.position == "midroll") {
                    midRollUrlList.addAll(tempList)
                }
            }

        val oldFormatMidRollUrlList = advertStream?.adList?.midRollUrl
        if (oldFormatMidRollUrlList != null) {
            midRollUrlList.addAll(
                oldFormatMidRollUrlList
                    .filterNotNull()
                    .map { AdObject.Modern(it) }
            )
        }

        return midRollUrlList
    }

    /**
     * Same steps and ordering as processHlsPlayList, applied to the mpd list.
     */
    private fun processMpdPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?,
        teleportSDK: TeleportSDK?
    ): List<StreamUrl> {
        val resultList = ArrayList<StreamUrl>()
        val invariantList = ArrayList<StreamUrl>()

        val liveStreamUrlList = liveStreamList.mpd.orEmpty()
        for (url in liveStreamUrlList) {
            if (url == null) continue

            val urlWithToken = addToken(url, session)
            val modifiedUrl = StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            invariantList.add(StreamUrl(url, modifiedUrl))
            val changedUrl = replaceUrlToTeleport(modifiedUrl, teleportSDK)

            if (changedUrl != modifiedUrl) {
                resultList.add(StreamUrl(url, changedUrl))
            }
        }

        return resultList + invariantList
    }

    /**
     * Same steps and ordering as processHlsPlayList, applied to the mpdp list.
     */
    private fun processMpdpPlayList(
        liveStreamList: LiveStreamList,
        session: String?,
        apiMustacheResolver: ApiMustacheResolver?,
        teleportSDK: TeleportSDK?
    ): List<StreamUrl> {
        val resultList = ArrayList<StreamUrl>()
        val invariantList = ArrayList<StreamUrl>()

        val liveStreamUrlList = liveStreamList.mpdp.orEmpty()
        for (url in liveStreamUrlList) {
            if (url == null) continue

            val urlWithToken = addToken(url, session)
            val modifiedUrl = StringUtils.replaceMustachesInUrl(urlWithToken, apiMustacheResolver)
            invariantList.add(StreamUrl(url, modifiedUrl))
            val changedUrl = replaceUrlToTeleport(modifiedUrl, teleportSDK)

            if (changedUrl != modifiedUrl) {
                resultList.add(StreamUrl(url, changedUrl))
            }
        }

        return resultList + invariantList
    }

    /**
     * Same collection rules as processMidRollUrl, matching position "pauseroll" and the legacy
     * pauseRollUrl list.
     */
    private fun processPauseRollUrl(advertStream: AdvertStream?): MutableList<AdObject> {
        val pauseRollUrlList = mutableListOf<AdObject>()

        advertStream?.adPositions
            ?.filterNotNull()
            ?.filter { it.type == "ad_position" }
            ?.forEach {
                val tempList = mutableListOf<AdObject>()

                it.ads.forEach { adObj ->
                    val newObject = adObj?.toAdObject()

                    if (newObject != null) {
                        tempList.add(newObject)
                    }
                }

                if (it.position == "pauseroll") {
                    pauseRollUrlList.addAll(tempList)
                }
            }

        val oldFormatPauseRollUrlList = advertStream?.adList?.pauseRollUrl
        if (oldFormatPauseRollUrlList != null) {
            pauseRollUrlList.addAll(
                oldFormatPauseRollUrlList
                    .filterNotNull()
                    .map { AdObject.Modern(it) }
            )
        }

        return pauseRollUrlList
    }

    /**
     * Same collection rules as processMidRollUrl, matching position "preroll" and the legacy
     * preRollUrl list.
     */
    private fun processPreRollUrl(advertStream: AdvertStream?): MutableList<AdObject> {
        val preRollUrlList = mutableListOf<AdObject>()

        advertStream?.adPositions
            ?.filterNotNull()
            ?.filter { it.type == "ad_position" }
            ?.forEach {
                val tempList = mutableListOf<AdObject>()

                it.ads.forEach { adObj ->
                    val newObject = adObj?.toAdObject()

                    if (newObject != null) {
                        tempList.add(newObject)
                    }
                }

                if (it.position == "preroll") {
                    preRollUrlList.addAll(tempList)
                }
            }

        val oldFormatPreRollUrlList = advertStream?.adList?.preRollUrl
        if (oldFormatPreRollUrlList != null) {
            preRollUrlList.addAll(
                oldFormatPreRollUrlList
                    .filterNotNull()
                    .map { AdObject.Modern(it) }
            )
        }

        return preRollUrlList
    }

    // Keeps the given url when there is no SDK or it fails to rewrite it
    private fun replaceUrlToTeleport(urlToChange: String, teleportSDK: TeleportSDK?): String =
        if (teleportSDK == null) {
            urlToChange
        } else {
            try {
                // Any exception raised in this call is logged and the input url is returned. The
                // caller then sees an equal string and adds no Teleport entry, so the url is never
                // dropped.
                teleportSDK.getChangedManifestUrl(Uri.parse(urlToChange)).toString()
            } catch (exception: Exception) {
                Loggi.e("TELEPORT_SDK_PARSE_URL", exception)
                urlToChange
            }
        }
}
