/*
 * The stream format of a SourceInfo, or UNKNOWN otherwise.
 */
package ru.welsavia.channelone.tv1player.player.model

enum class VideoType {
    HLS,
    MPD,
    MPDP,
    UNKNOWN
}
