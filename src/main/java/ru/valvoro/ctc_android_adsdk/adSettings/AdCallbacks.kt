package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup

/**
 * What an AdViewer asks of the player it plays in.
 */
interface AdCallbacks {
    /** The view group the ad view is added to while it plays; null plays it unattached. */
    fun getAdContainer(): ViewGroup?
}
