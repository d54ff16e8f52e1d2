package ru.welsavia.channelone.tv1player.player.model

/**
 * A restricted period in epoch milliseconds. broadcastingAllowed false replaces the stream for
 * every country; otherwise the country lists decide.
 */
class Restriction(
    beginTimestamp: Long,
    endTimestamp: Long,
    listOfAllowedCountries: List<String>,
    val geoZonesOfAllowedCountries: List<String>,
    listOfForbiddenCountries: List<String>,
    val geoZonesOfForbiddenCountries: List<String>,
    broadcastingAllowed: Boolean
) {
    val beginTs: Long = beginTimestamp
    val endTs: Long = endTimestamp
    val allowedCountries: List<String> = listOfAllowedCountries
    val forbiddenCountries: List<String> = listOfForbiddenCountries
    val broadcastingAllowed: Boolean = broadcastingAllowed

    override fun toString(): String =
        "Restriction(beginTs=$beginTs, endTs=$endTs, allowed=$allowedCountries, forbidden=$forbiddenCountries, broadcastingAllowed=$broadcastingAllowed)"

    companion object {
        /**
         * A restriction that never matches: its period is empty.
         */
        @JvmStatic
        fun createEmptyRestriction() =
            Restriction(-1L, -1L, emptyList(), emptyList(), emptyList(), emptyList(), true)
    }
}
