/*
 * load runs the three lookups one after another, each through loadFirst. loadFirst resolves each
 * URL's mustaches, tries the URLs in order and returns the first non-null answer. Only the stream
 * list is required, so a failed streams API stops load before the session and ad APIs are asked.
 * The mapper gets null for any optional answer that failed.
 */
package ru.welsavia.channelone.tv1player.player

import com.dorsaren.sdk.TeleportSDK
import ru.welsavia.channelone.tv1player.api.LiveStreamApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.util.await

/**
 * Asks the streams API (the URLs in turn until one answers), the HLS session API and the ad API,
 * and maps their answers to the channel's LiveStreamInfo. The session and the adverts are
 * optional; without a stream list the streams API's last failure is thrown.
 */
internal class LiveStreamLoader(
    private val apiDataSource: LiveStreamApiDataSource,
    private val apiMustacheResolver: ApiMustacheResolver,
    private val teleportSDK: TeleportSDK?,
) {

    /**
     * One Retrofit service per loader, built from the shared client.
     */
    private val api: LiveStreamApi = RetrofitSimpleClient.getClient().create(LiveStreamApi::class.java)

    suspend fun load(): LiveStreamInfo {
        val liveStreamList = loadFirst(
            CollectionUtils.createValidList(apiDataSource.streamInfoApiUrl, apiDataSource.streamInfoApiUrls),
            required = true
        ) { api.getLiveStreamList(it).await() }
        val session = loadFirst(
            CollectionUtils.createValidList(apiDataSource.hlsSessionUrl, apiDataSource.hlsSessionUrls),
            required = false
        ) { api.getSession(it).await() }
        val advertStream = loadFirst(
            CollectionUtils.createValidList(apiDataSource.adApiUrl, apiDataSource.adApiUrls),
            required = false
        ) { api.getAdvertStream(it).await() }
        return LiveInfoStreamMapper.map(session, liveStreamList, advertStream, apiMustacheResolver, teleportSDK)
    }

    /**
     * For URLs a, b and c, where a throws, b answers null and c answers, c's answer is returned;
     * had c thrown instead, a required load throws c's error. A null answer is skipped without
     * being kept as an error, so when every URL answers null the result is null, even when
     * required.
     */
    private suspend fun <T> loadFirst(urls: List<String>, required: Boolean, request: suspend (String) -> T?): T? {
        var lastError: Exception? = null
        for (url in urls) {
            try {
                // Mustaches are replaced on each attempt; the warning below logs the URL before
                // replacement.
                return request(StringUtils.replaceMustachesInUrl(url, apiMustacheResolver)) ?: continue
            } catch (e: Exception) {
                Loggi.w("LIVE_STREAM_API", "$url failed: ${e.message}")
                lastError = e
            }
        }
        if (required && lastError != null) throw lastError
        return null
    }

    companion object {
        /**
         * HLS first, then DASH, in the order the API gave them.
         */
        fun mapSources(info: LiveStreamInfo, initialBitrate: Int): List<SourceInfo> =
            StreamDataMapper.mapHlsUrls(info.hls, info.hlsTimeStampDelta, info.serverTimeZoneDelta, initialBitrate) +
                StreamDataMapper.mapMpdUrls(info.mpd, info.mpdTimeStampDelta, info.serverTimeZoneDelta, initialBitrate) +
                StreamDataMapper.mapMpdpUrls(info.mpdp, info.mpdTimeStampDelta, info.serverTimeZoneDelta, initialBitrate)
    }
}
