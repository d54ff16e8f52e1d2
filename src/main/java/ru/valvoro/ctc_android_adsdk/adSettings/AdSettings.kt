package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * What every ad view needs to load its content over the network.
 */
interface AdSettings {
    /** Rewrites http:// to https:// before each request. */
    val forceHttps: Boolean
    val userAgent: String
}
