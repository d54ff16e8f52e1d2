/*
 * Tracking settings as Gson reads them: events plus two heartbeat periods in seconds, 0 when
 * absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class Tracking(
    @SerializedName("events") val events: Events? = null,
    @SerializedName("heartbeat_period_sec") val heartbeatPeriodSec: Int = 0,
    @SerializedName("heartbeat_tns_period_sec") val heartbeatTnsPeriodSec: Int = 0
)
