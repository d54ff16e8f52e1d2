package ru.welsavia.channelone.tv1player.player.model

/**
 * The viewer's country and geo zone as the streams API reports them.
 */
data class GeoInfo(
    val country: String,
    val geoZone: String
) {
    companion object {
        @JvmStatic
        fun createEmptyGeoInfo() = GeoInfo("", "")
    }
}
