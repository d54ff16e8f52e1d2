/*
 * Wraps StreamUrl lists into SourceInfo entries tagged HLS, MPD or MPDP. Every entry of one call
 * shares the given timestamp delta, timezone delta and initial bitrate. Entries whose complete url
 * is empty are dropped. filter and map keep the input order, so the Teleport-first order built by
 * LiveInfoStreamMapper reaches the SourceInfo list unchanged.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType

internal object StreamDataMapper {

    fun mapHlsUrls(
        hlsUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> =
        hlsUrls
            .filter { it.complete.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    VideoType.HLS,
                    url = url,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta,
                    initialBitrate = initialBitrate
                )
            }

    /**
     * Identical to mapHlsUrls except for the VideoType.MPD tag.
     */
    fun mapMpdUrls(
        mpdUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> =
        mpdUrls
            .filter { it.complete.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    VideoType.MPD, url = url,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta,
                    initialBitrate = initialBitrate
                )
            }

    /**
     * Identical to mapHlsUrls except for the VideoType.MPDP tag.
     */
    fun mapMpdpUrls(
        mpdpUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> =
        mpdpUrls
            .filter { it.complete.isNotEmpty() }
            .map { url ->
                SourceInfo(
                    VideoType.MPDP,
                    url = url,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta,
                    initialBitrate = initialBitrate
                )
            }
}
