/*
 * Declares what an ad view exposes: prepare with data and settings, play, caching, release,
 * listener fan-out via multicast, and suspend queries for nested views, URLs, MIME types and
 * duration.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener

interface AdView {
    suspend fun prepare(data: Any?, adSettings: AdSettings?)
    suspend fun play()
    val multicast: MulticastDelegate<AdViewListener>
    fun beginCaching()
    fun release()
    suspend fun getAllViews(): List<AdView>
    suspend fun getVastURL(): List<String>
    suspend fun getCreativeURL(): List<String>
    suspend fun getCreativeMimetype(): List<String>
    suspend fun getAdDuration(): Int
}
