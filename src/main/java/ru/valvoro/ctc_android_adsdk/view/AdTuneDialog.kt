/*
 * Builds a cancellable list dialog with token and advertiserInfo entries; tapping one copies that
 * string to the system clipboard as plain text.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class AdTuneDialog(
    private var context: Context,
    private val token: String,
    private val advertiserInfo: String
) {

    /**
     * Looked up once at construction; if absent, copying silently does nothing.
     */
    private val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    private fun copyToClipboard(data: String) {
        val clip = ClipData.newPlainText(data, data)
        clipboard?.setPrimaryClip(clip)
    }

    fun build(): Dialog {
        return AlertDialog.Builder(context).apply {
            setItems(arrayOf("token", "advertiserInfo")) { dialog, which ->
                when (which) {
                    0 -> copyToClipboard(token)
                    1 -> copyToClipboard(advertiserInfo)
                    else -> {}
                }
            }
            setCancelable(true)
        }.create()
    }

    companion object
}
