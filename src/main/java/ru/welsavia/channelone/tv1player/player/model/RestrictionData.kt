package ru.welsavia.channelone.tv1player.player.model

/**
 * The restrictions with the server time (epoch milliseconds) they were fetched at.
 */
class RestrictionData(
    restrictionsList: List<Restriction>,
    val currentTimestamp: Long
) {
    val restrictions: List<Restriction> = restrictionsList

    fun isEmptyRestriction(): Boolean = restrictions.isEmpty()

    override fun toString(): String = "RestrictionData(currentTimestamp=$currentTimestamp, restrictions=$restrictions)"

    companion object {
        @JvmStatic
        fun createEmptyRestrictionData() = RestrictionData(emptyList(), -1L)
    }
}
