/*
 * Counts ad requests and ad plays in atomic integers, so the callbacks may arrive on different
 * threads. Both counts are reported as strings keyed by Mustache placeholders until resetCounters
 * sets them back to zero.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import java.util.concurrent.atomic.AtomicInteger
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.AD_REQUEST_NUM
import ru.welsavia.channelone.tv1player.url.Mustache.CREATIVE_NUM

class AdCounter {

    private val playAdCount = AtomicInteger(0)
    private val requestAdCount = AtomicInteger(0)

    fun getCounterValues(): Map<Mustache, String> {
        // Each call builds a new map; the two counters are read separately, not at one instant.
        return mutableMapOf(
            AD_REQUEST_NUM to requestAdCount.get().toString(),
            CREATIVE_NUM to playAdCount.get().toString()
        )
    }

    fun onAdPlay() {
        playAdCount.incrementAndGet()
    }

    fun onAdRequest() {
        requestAdCount.incrementAndGet()
    }

    fun resetCounters() {
        playAdCount.set(0)
        requestAdCount.set(0)
    }
}
