/*
 * Asks via an alert whether to open the ad site; the positive button passes true to the callback,
 * the negative passes false.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.AlertDialog
import android.content.Context
import tv.federal.channels.R

internal fun showAdDialog(context: Context, callback: (Boolean) -> Unit) {
    AlertDialog.Builder(context)
        .setTitle(R.string.go_to_ad_site)
        .setPositiveButton(R.string.ad_dialog_positive) { _, _ -> callback(true) }
        .setNegativeButton(R.string.ad_dialog_negative) { _, _ -> callback(false) }
        .create()
        .show()
}
