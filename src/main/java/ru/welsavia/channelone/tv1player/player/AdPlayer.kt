package ru.welsavia.channelone.tv1player.player

/**
 * The player's advert slots, and what the ad SDK reads from and sets on the player.
 */
interface AdPlayer {
    /**
     * Subclasses queue their pre-rolls before calling this; by itself it shows nothing.
     */
    fun tryShowPreRollSlot() {}

    fun tryShowMidRollSlot(freeTimeForAdMs: Long, startMidRollSlotTime: Long)

    fun tryShowPauseRollSlot()

    fun setAdEventsListener(adEventsListener: AdEventsListener)

    /**
     * The stream's volume, 0 to 1.
     */
    var volume: Float
}
