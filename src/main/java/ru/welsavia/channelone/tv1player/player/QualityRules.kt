/*
 * Picks one VideoProperties variant for a Quality level and reports the bitrate and resolution
 * caps in force. The setters store capping state, and select reads that state through
 * filterByRules on every call, as do getMaxBitrate and getMaxResolution.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.math.min
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.VideoProperties

internal class QualityRules {

    /**
     * Built as (height, width), like setMaxResolution. Filtering compares only the width.
     */
    private var autoCappingMaxResolution = Resolution(Int.MAX_VALUE, Int.MAX_VALUE)

    private var isAutoCappingEnabled = true
    private var forceCappingBitrate: Int? = null
    private var aestheteCappingBitrate: Int? = null
    private var maxBitrateForAutoQuality: Int = Int.MAX_VALUE

    /**
     * Null or empty input gives an empty list. With auto capping off, nulls are dropped and input
     * order is kept. With it on, the filters drop variants wider than the cap or above the force
     * bitrate, and the rest are sorted highest bitrate first.
     */
    private fun filterByRules(videoProps: List<VideoProperties?>?): List<VideoProperties> {
        if (videoProps.isNullOrEmpty()) return emptyList()

        if (!isAutoCappingEnabled) return videoProps.filterNotNull()

        return videoProps
            .asSequence()
            .filterNotNull()
            .filter { it.width <= autoCappingMaxResolution.width }
            .filter { forceCappingBitrate?.let { bitrate -> it.bitrate <= bitrate } ?: true }
            .sortedByDescending { it.bitrate }
            .toList()
    }

    fun select(quality: Quality, videoProps: List<VideoProperties?>?): VideoProperties? {
        val ruledVideoProps = filterByRules(videoProps).ifEmpty { return null }

        // Indices are clamped to the last entry: with two variants lastPosition is 1, so Low takes
        // min(2, 1) = 1, the same as Middle.
        val lastPosition = ruledVideoProps.size - 1

        return when (quality) {
            Quality.High -> ruledVideoProps[min(0, lastPosition)]
            Quality.Middle -> ruledVideoProps[min(1, lastPosition)]
            Quality.Low -> ruledVideoProps[min(2, lastPosition)]
            else -> null
        }
    }

    /**
     * The force cap comes first, then the aesthete cap. aestheteCappingBitrate is read only here,
     * never when filtering.
     */
    fun getMaxBitrate(): Int {
        return when {
            forceCappingBitrate != null -> forceCappingBitrate!!
            aestheteCappingBitrate != null -> aestheteCappingBitrate!!
            isAutoCappingEnabled -> Int.MAX_VALUE
            else -> maxBitrateForAutoQuality
        }
    }

    fun getMaxResolution(): Resolution = if (isAutoCappingEnabled) autoCappingMaxResolution else {
        Resolution(Int.MAX_VALUE, Int.MAX_VALUE)
    }

    fun setAestheteCappingBitrate(bitrate: Int?) {
        aestheteCappingBitrate = bitrate
    }

    fun setAutoCappingIsEnabled(isAutoCappingEnabled: Boolean) {
        this.isAutoCappingEnabled = isAutoCappingEnabled
    }

    fun setForceCappingBitrate(bitrate: Int?) {
        forceCappingBitrate = bitrate
    }

    fun setMaxBitrateForAutoQuality(bitrate: Int) {
        maxBitrateForAutoQuality = bitrate
    }

    fun setMaxResolution(height: Int, width: Int) {
        autoCappingMaxResolution = Resolution(height, width)
    }

    data class Resolution(
        val height: Int,
        val width: Int
    )
}
