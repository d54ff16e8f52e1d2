/*
 * Holds peer-to-peer statistics as a duration plus Traffic counters for cdn, pdn and upload, and
 * an optional error message.
 */
package ru.welsavia.channelone.tv1player.p2p

data class PeerToPeerStats(
    var duration: Long,
    var cdn: Traffic,
    var pdn: Traffic,
    var upload: Traffic,
    val errorMessage: String? = null
) {
    companion object {
        /**
         * Both factories give zeroed stats with separate empty Traffic objects, differing only in
         * the error text.
         */
        fun disabledTeleportStats() = PeerToPeerStats(
            0, Traffic.createEmptyObject(), Traffic.createEmptyObject(),
            Traffic.createEmptyObject(),
            "Can't get stats - teleport SDK is null"
        )

        fun wrongTeleportStats() = PeerToPeerStats(
            0, Traffic.createEmptyObject(), Traffic.createEmptyObject(),
            Traffic.createEmptyObject(),
            "Can't get stats - received stats is null"
        )
    }
}
