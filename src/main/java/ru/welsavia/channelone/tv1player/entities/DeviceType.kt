/*
 * Device kinds with OS and type strings; TABLET and MOBILE share "android".
 */
package ru.welsavia.channelone.tv1player.entities

enum class DeviceType(val os: String, val type: String) {
    TV("androidtv", "tv"),
    TABLET("android", "tablet"),
    MOBILE("android", "mobile")
}
