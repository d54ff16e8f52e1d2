/*
 * Two nullable URLs: the ad injections schedule and restrictions API.
 */
package ru.welsavia.channelone.tv1player.player.model

data class OrbitDependentlyDataSource(
    val adInjectionsScheduleUrl: String?,
    val restrictionsApiUrl: String?
)
