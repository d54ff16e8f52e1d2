/*
 * Holds the stream's DRM scheme as a nullable string.
 */
package ru.welsavia.channelone.tv1player.entities

data class DrmInfo(
    val drmScheme: String?
)
