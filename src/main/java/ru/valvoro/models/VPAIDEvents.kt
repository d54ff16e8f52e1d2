/*
 * Event names of a VPAID ad unit, kept as string constants. Each value is the exact,
 * case-sensitive name, so a string comparison fails on any change of spelling or case.
 */
package ru.valvoro.models

/**
 * VPAID event names as the ad unit dispatches them to its subscribers.
 */
object VPAIDEvents {
    const val AD_LOADED = "AdLoaded"
    const val AD_STOPPED = "AdStopped"
    const val AD_SKIPPED = "AdSkipped"
    const val AD_PAUSED = "AdPaused"
    const val AD_PLAYING = "AdPlaying"
    const val AD_STARTED = "AdStarted"
    const val AD_USER_CLOSE = "AdUserClose"
    const val AD_VIDEO_FIRST_QUARTILE = "AdVideoFirstQuartile"
    const val AD_VIDEO_MID_POINT = "AdVideoMidPoint"
    const val AD_VIDEO_THIRD_QUARTILE = "AdVideoThirdQuartile"
    const val AD_VIDEO_COMPLETE = "AdVideoComplete"
    const val AD_USER_ACCEPT_INVITATION = "AdUserAcceptInvitation"
    const val AD_USER_MINIMIZE = "AdUserMinimize"
    /**
     * The constant is named EXPAND, but it holds the full AdExpandedChange string.
     */
    const val AD_EXPAND_CHANGE = "AdExpandedChange"
    const val AD_DURATION_CHANGE = "AdDurationChange"
    const val AD_IMPRESSION = "AdImpression"
    const val AD_VOLUME_CHANGE = "AdVolumeChange"
}
