/*
 * Base fragment that lets subclasses show one dialog at a time and post work onto the main thread.
 */
package ru.welsavia.channelone.tv1player.player

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * This is the only dialog tracked, so showing a new one dismisses the previous one.
     */
    private var lastDialog: Dialog? = null

    protected fun dismissDialogIfExist() {
        lastDialog?.dismiss()
    }

    protected fun showDialogSafely(dialog: Dialog) {
        // When the fragment is not resumed, the dialog is dropped unshown and lastDialog is left
        // as it was.
        if (!isResumed) return
        lastDialog?.dismiss()
        lastDialog = dialog
        lastDialog?.show()
    }

    internal fun runInMainThread(payload: () -> Unit) {
        // The payload is posted, so it runs later even when called from the main thread.
        mainThreadHandler.post(payload)
    }
}
