/*
 * Builds a LiveStreamApiDataSource either from the player configuration alone or from an Orbit
 * combined with that configuration. Ad, HLS session and proxy fallback settings always come from
 * the configuration. Stream info, EPG, ad injection and restriction URLs come from whichever
 * source the caller chose. Nullable single URLs become an empty string.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    /**
     * Picks the v2 URL when it is non-null and non-empty, then a non-empty v1 URL, otherwise "".
     * For example, v2 "" and v1 "a" gives "a".
     */
    private fun getCorrectApiUrl(orbit: Orbit): String {
        return when {
            !orbit.streamsApiV2Url.isNullOrEmpty() -> orbit.streamsApiV2Url
            orbit.streamsApiUrl.isNotEmpty() -> orbit.streamsApiUrl
            else -> ""
        }
    }

    @JvmStatic
    fun mapFromPlayerConfig(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        // Only null is skipped here, so an empty apiV2Url is kept over apiUrl, unlike the
        // emptiness check in getCorrectApiUrl.
        val streamInfoV2ApiUrl = playerConfiguration.apiV2Url ?: playerConfiguration.apiUrl ?: ""
        val streamInfoApiUrls = playerConfiguration.apiUrls
        val adApiUrl = playerConfiguration.apiAdUrl ?: ""
        val adApiUrls = playerConfiguration.apiAdUrls
        val hlsSessionUrl = playerConfiguration.hlsSessionUrl ?: ""
        val hlsSessionUrls = playerConfiguration.hlsSessionUrls
        val japelaProxyTypeIpFallbackList = playerConfiguration.proxyTypeIpList
        val adInjectionsApiUrl = playerConfiguration.adInjectionScheduleUrl
        val restrictionsApiUrl = playerConfiguration.restrictionsApiUrl
        val epgApiUrl = playerConfiguration.epgUrl

        // The arguments are positional, and EPG comes before ad injections and restrictions, which
        // differs from the order of the locals above.
        return LiveStreamApiDataSource(
            streamInfoV2ApiUrl,
            streamInfoApiUrls,
            adApiUrl,
            adApiUrls,
            hlsSessionUrl,
            hlsSessionUrls,
            japelaProxyTypeIpFallbackList,
            epgApiUrl,
            adInjectionsApiUrl,
            restrictionsApiUrl
        )
    }

    @JvmStatic
    fun mapFromOrbit(
        playerConfiguration: PlayerConfiguration,
        orbit: Orbit
    ): LiveStreamApiDataSource {
        // On the Orbit path no list of stream info URLs is passed, so only the single URL chosen
        // from the Orbit is used.
        val streamInfoApiUrls = emptyList<String>()

        val adApiUrl = playerConfiguration.apiAdUrl ?: ""
        val adApiUrls = playerConfiguration.apiAdUrls
        val hlsSessionUrl = playerConfiguration.hlsSessionUrl ?: ""
        val hlsSessionUrls = playerConfiguration.hlsSessionUrls
        val japelaProxyTypeIpFallbackList = playerConfiguration.proxyTypeIpList
        val streamInfoApiUrl = getCorrectApiUrl(orbit)
        val restrictionsApiUrl = orbit.restrictionsApiUrl
        val adInjectionsUrl = orbit.adInjectionsUrl
        val epgApiUrl = orbit.epgApiUrl

        return LiveStreamApiDataSource(
            streamInfoApiUrl,
            streamInfoApiUrls,
            adApiUrl,
            adApiUrls,
            hlsSessionUrl,
            hlsSessionUrls,
            japelaProxyTypeIpFallbackList,
            epgApiUrl,
            adInjectionsUrl,
            restrictionsApiUrl
        )
    }
}
