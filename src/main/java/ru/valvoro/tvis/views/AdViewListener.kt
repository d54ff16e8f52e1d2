package ru.valvoro.tvis.views

import ru.valvoro.tvis.interfaces.AdView

/**
 * Hears an interactive advert's view end.
 */
interface AdViewListener {
    /** The advert was closed or its time ran out. */
    fun onAdFinished(view: AdView) {}
}
