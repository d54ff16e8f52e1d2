/*
 * Gathers every setting for one playback into a single object: stream and DRM, ad URLs per slot,
 * advert and interactive server settings, geo and restriction data, and buffer sizes. The internal
 * constructor means only code in this module builds it. The repositories are internal too, so
 * callers outside the module read only plain values. Two members are not constructor values. A
 * null playback position is swapped for the empty one, so readers never see null. bracketParams
 * starts empty and is filled later by whatever resolves ad brackets, so it is the one piece of
 * state that changes after construction.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.GeoBlockApiInfo
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Everything ValvoroTVPlayer.start needs to play a channel, built by PlayerDataSourceMapper.
 * Arguments are positional there; times in milliseconds.
 */
class PlayerDataSource internal constructor(
    val sourceInfo: SourceInfo,
    val drmInfo: DrmInfo?,
    val videoId: Int,
    val title: String,
    videoPlaybackPosition: PlaybackPosition?,
    val isAutoPlaybackMainVideo: Boolean,
    val pauseRollDelay: Int,
    val tvisServerUrl: String,
    val tvisDisplayAtMaxGapSec: Int,
    val preRollUrls: List<AdObject>,
    val pauseRollUrls: List<AdObject>,
    val midRollUrls: List<AdObject>,
    val isUsingAdInjections: Boolean,
    val isAdSendCookies: Boolean,
    val isPlayingInBackground: Boolean,
    val needToShowPreRollSlot: Boolean,
    val needToShowProgressBar: Boolean,
    val adfoxGetIdUrl: String,
    internal val advertInjectionsRepository: AdvertInjectionsRepository?,
    internal val restrictionsRepository: RestrictionsRepository?,
    val adScheduleRefreshPeriod: Long,
    val adMidrollTimeout: Long,
    val geoInfo: GeoInfo,
    val restrictionsApiInfo: RestrictionsApiInfo,
    val geoBlockApiInfo: GeoBlockApiInfo,
    val loadControlsProperties: LoadControlsProperties,
    val isEnableTnsHeartbeatDuringAds: Boolean,
    val isAdGoToWarningEnabled: Boolean,
    val useTvisModule: Boolean,
    val mustacheParams: Map<String, String>
) {
    /**
     * A live stream has no position to resume from; null becomes the empty position.
     */
    val videoPlaybackPosition: PlaybackPosition =
        videoPlaybackPosition ?: PlaybackPosition.getEmptyPlaybackPosition()

    /**
     * The ad bracket resolver writes its session values (timestamp, playhead) here.
     */
    val bracketParams: MutableMap<String, String> = mutableMapOf()

    /**
     * Needs both a valid restrictions config and a repository. A valid config without a repository
     * still gives false, and so does a repository without a valid config, so callers cannot reach
     * a null repository through this check.
     */
    fun isValidRestrictionApiConfigData(): Boolean =
        restrictionsApiInfo.isValid && restrictionsRepository != null
}
