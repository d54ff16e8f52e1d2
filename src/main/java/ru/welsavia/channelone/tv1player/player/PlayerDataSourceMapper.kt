/*
 * Builds the PlayerDataSource for live playback from a PlayerConfiguration plus optional resolver,
 * geo and orbit-dependent inputs. mapDataToLivePlayerDataSource is the only public entry. It
 * derives restriction and geo-block info and builds one Retrofit client from the configured
 * timeouts. It then sorts the configured ads into pre-, mid- and pause-roll lists and builds both
 * repositories on that client. Everything is passed positionally to the PlayerDataSource
 * constructor. The object has no fields, so calls do not depend on each other.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.GeoBlockApiInfo
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    /**
     * A missing orbit-dependent source gives a null schedule URL; what the repository does with
     * that is left to createInstance.
     */
    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener,
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            orbitDependentlyDataSource?.adInjectionsScheduleUrl,
            secondaryApiErrorListener,
        )
    }

    /**
     * Keeps the configured period only when it is at least 10,000 ms; otherwise the period is one
     * minute. Examples: 30000 stays 30000, 5000 becomes 60000, and a null configuration gives 0,
     * which fails the check and also becomes 60000.
     */
    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration?): Long {
        return if (playerConfiguration?.restrictionsRefreshPeriod ?: 0L >= 10_000L) {
            playerConfiguration?.restrictionsRefreshPeriod ?: 0
        } else {
            TimeUnit.MINUTES.toMillis(1L) // дефолтное значение
        }
    }

    private fun getRestrictionsRepository(
        retrofitClient: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo,
        secondaryApiErrorListener: SecondaryApiErrorListener,
    ): RestrictionsRepository? {
        // An invalid info yields null, so the data source then carries no restrictions repository.
        return if (restrictionsApiInfo.isValid) {
            // Merges the single URL and the URL list through createValidList; with info from
            // mapRestrictionsApiInfo the list part is always empty.
            val restrictionsApiUrls = CollectionUtils.createValidList(
                restrictionsApiInfo.restrictionsApiUrl,
                restrictionsApiInfo.restrictionsApiUrls,
            )
            RestrictionsRepository.createInstance(retrofitClient, restrictionsApiUrls, secondaryApiErrorListener)
        } else {
            null
        }
    }

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver?,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        geoInfo: GeoInfo?,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener,
        needToShowPreRollSlot: Boolean,
    ): PlayerDataSource {
        // Computed once and used twice: to decide whether a restrictions repository is built, and
        // stored as-is in the data source.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, orbitDependentlyDataSource)
        val geoBlockApiInfo = mapGeoBlockApiInfo(playerConfiguration)

        // This single client, built with the configured connect and read timeouts, is shared by
        // both repositories created below.
        val retrofitClient = RetrofitOkHttpClient.getClient(
            ValvoroSDK.instance,
            playerConfiguration.connectTimeout,
            playerConfiguration.readTimeout,
        )

        val preRollAds = mutableListOf<AdObject>()
        val midRollAds = mutableListOf<AdObject>()
        val pauseRollAds = mutableListOf<AdObject>()

        // Drops null entries and keeps only those whose type equals exactly "ad_position"; a null
        // advertStream or adPositions leaves this null, so the loop is skipped.
        val adPositionEntries: List<AdPositionEntry>? =
            playerConfiguration.advertStream?.adPositions?.filterNotNull()?.filter {
                it.type.equals("ad_position")
            }
        // Null ad entries within a position are removed by mapNotNull before toAdObject runs.
        adPositionEntries?.forEach { adPositionEntry ->
            val adObjects: MutableList<AdObject> = adPositionEntry.ads
                .mapNotNull { adEntry ->
                    adEntry?.toAdObject()
                }
                .toMutableList()

            // Positions match case-sensitively; any other value, such as "postroll" or "Preroll",
            // is dropped with its ads.
            when (adPositionEntry.position) {
                "preroll" -> {
                    preRollAds.addAll(adObjects)
                }

                "midroll" -> {
                    midRollAds.addAll(adObjects)
                }

                "pauseroll" -> {
                    pauseRollAds.addAll(adObjects)
                }
            }
        }

        // Resolver ads are appended after the configured ones, so configured ads come first in
        // each list.
        preRollAds.addAll(liveStreamInfoResolver?.preRollUrls ?: emptyList())
        midRollAds.addAll(liveStreamInfoResolver?.midRollUrls ?: emptyList())
        pauseRollAds.addAll(liveStreamInfoResolver?.pauseRollUrls ?: emptyList())

        val videoTitle = playerConfiguration.videoTitle ?: ""
        val adPauseDelay = playerConfiguration.pauseRollDelay
        val tvisServerUrl = playerConfiguration.tvisServerUrl ?: ""
        val tvisDisplayAtMaxGapSec = playerConfiguration.tvisDisplayAtMaxGapSec
        val usingAdInjections = playerConfiguration.isUsingAdInjections
        val adSendCookies = playerConfiguration.isAdSendCookies
        val adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: ""
        val advertInjectionsRepository =
            getAdvertInjectionsRepository(retrofitClient, orbitDependentlyDataSource, secondaryApiErrorListener)
        val restrictionsRepository =
            getRestrictionsRepository(retrofitClient, restrictionsApiInfo, secondaryApiErrorListener)
        val scheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod
        val midrollOnStartTimeout = playerConfiguration.midrollOnStartTimeout
        // Guarantees a non-null GeoInfo in the data source.
        val geoInfoCopy = geoInfo ?: GeoInfo.createEmptyGeoInfo()
        val loadControlsProperties =
            mapLoadControlSettings(playerConfiguration)
        val enableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        val isPlayingInBackground = playerConfiguration.isPlayingInBackground
        val progressBarVisible = playerConfiguration.isProgressBarVisible
        val isAdGoToWarningEnabled = playerConfiguration.isAdGoToWarningEnabled
        val useTvisModule = playerConfiguration.useTvisModule
        // The slug is stored under the VALVORO_SLUG Mustache key.
        val extra = mutableMapOf<String, String>()
        val valvoroSlugKey = Mustache.VALVORO_SLUG.mustacheKey
        extra[valvoroSlugKey] = playerConfiguration.valvoroSlug

        // Arguments are positional and must follow the constructor order exactly; note the ad
        // lists go in pre, pause, mid order.
        return PlayerDataSource(
            sourceInfo,
            drmInfo,
            0,
            videoTitle,
            null,
            isAutoPlaybackMainVideo,
            adPauseDelay,
            tvisServerUrl,
            tvisDisplayAtMaxGapSec,
            preRollAds,
            pauseRollAds,
            midRollAds,
            usingAdInjections,
            adSendCookies,
            isPlayingInBackground,
            needToShowPreRollSlot,
            progressBarVisible,
            adfoxGetIdUrl,
            advertInjectionsRepository,
            restrictionsRepository,
            scheduleRefreshPeriod,
            midrollOnStartTimeout,
            geoInfoCopy,
            restrictionsApiInfo,
            geoBlockApiInfo,
            loadControlsProperties,
            enableTnsHeartbeatDuringAds,
            isAdGoToWarningEnabled,
            useTvisModule,
            extra,
        )
    }

    /**
     * Copies the allowed and forbidden country lists and the replacement MIME type and URL from
     * the configuration without checks.
     */
    private fun mapGeoBlockApiInfo(playerConfiguration: PlayerConfiguration): GeoBlockApiInfo {
        return GeoBlockApiInfo(
            playerConfiguration.allowedCountries,
            playerConfiguration.forbiddenCountries,
            playerConfiguration.geoRestrictionsReplacementMimeType,
            playerConfiguration.geoRestrictionsReplacementUrl,
        )
    }

    private fun mapLoadControlSettings(playerConfiguration: PlayerConfiguration): LoadControlsProperties {
        return LoadControlsProperties(
            playerConfiguration.minBufferSec,
            playerConfiguration.maxBufferSec,
            playerConfiguration.bufferForPlaybackSec,
            playerConfiguration.bufferForPlaybackSec,
        )
    }

    /**
     * Uses the orbit source's single URL, or an empty string when the source or URL is missing,
     * plus the configured replacement URL and the checked refresh period.
     */
    private fun mapRestrictionsApiInfo(
        playerConfiguration: PlayerConfiguration?,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
    ): RestrictionsApiInfo {
        val restrictionRefreshPeriodCalc = getRestrictionRefreshPeriod(playerConfiguration)
        val restrictionsApiUrl: String = orbitDependentlyDataSource?.restrictionsApiUrl ?: ""
        // Always empty here, so restriction URLs come only from the orbit-dependent source.
        val restrictionApiUrls = emptyList<String>()
        val restrictionsReplacementUrl = playerConfiguration?.restrictionsReplacementUrl ?: ""
        return RestrictionsApiInfo(
            restrictionsApiUrl,
            restrictionApiUrls,
            restrictionsReplacementUrl,
            restrictionRefreshPeriodCalc,
        )
    }
}
