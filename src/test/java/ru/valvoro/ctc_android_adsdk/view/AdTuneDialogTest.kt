/*
 * Checks that both items of the AlertDialog built by AdTuneDialog copy their own string to the
 * system clipboard: item 0 the token and item 1 the advertiser value.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdTuneDialogTest {

    @Test
    fun eachItemCopiesItsOwnValue() {
        val context = RuntimeEnvironment.getApplication()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for ((index, expected) in listOf(0 to "the-token", 1 to "the-advertiser")) {
            // A fresh dialog is built and shown for each item, so one click cannot affect the
            // next.
            val dialog = AdTuneDialog(context, "the-token", "the-advertiser").build() as AlertDialog
            dialog.show()
            dialog.listView.performItemClick(null, index, index.toLong())
            // Runs the work the click posted to the main looper before the clipboard is read.
            ShadowLooper.idleMainLooper()
            assertEquals(expected, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }
    }
}
