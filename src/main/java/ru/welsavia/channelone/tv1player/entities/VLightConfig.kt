package ru.welsavia.channelone.tv1player.entities

/**
 * The two VLight URLs carried in the access token: vlbeat gives the reserve stream URL, vlunbeat
 * says whether the switch to it is locked.
 */
data class VLightConfig(
    val vlbeat: String?,
    val vlunbeat: String?
)
