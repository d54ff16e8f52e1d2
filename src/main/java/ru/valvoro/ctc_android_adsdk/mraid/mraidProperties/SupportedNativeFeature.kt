/*
 * Abstract base exposing a read-only mraidName that is always null.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

abstract class SupportedNativeFeature {
    val mraidName: String? = null
}
