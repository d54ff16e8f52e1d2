/*
 * Declares what an ad view offers: a multicast of listeners, preparation from data and settings, a
 * suspending play-head update, and release.
 */
package ru.valvoro.tvis.interfaces

import ru.valvoro.tvis.extensions.MulticastDelegate
import ru.valvoro.tvis.settings.ComplexSettings
import ru.valvoro.tvis.views.AdViewListener

interface AdView {
    val multicast: MulticastDelegate<AdViewListener>
    fun prepare(data: Any, adSettings: ComplexSettings)
    suspend fun setMediaPlayHead(mediaPlayHead: Long)
    fun release()
}
