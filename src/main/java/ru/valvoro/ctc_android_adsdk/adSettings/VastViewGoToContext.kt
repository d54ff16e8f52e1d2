package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Where the go-to-site click came from: the label, or the whole video area.
 */
enum class VastViewGoToContext {
    Label,
    Fullscreen
}
