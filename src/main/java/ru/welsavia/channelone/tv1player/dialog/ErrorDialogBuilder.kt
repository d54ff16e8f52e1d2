/*
 * Builds a non-cancelable error alert with Retry and Exit buttons. The title and message are
 * resolved from string resources once, in the constructor. The chained setters store two optional
 * callbacks, and build() wires them to the buttons so that each receives the stored errorId.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.player.model.ErrorId

class ErrorDialogBuilder(var context: Context, val errorId: ErrorId, individualErrorCode: String?) {

    /**
     * PTB gets its own title and message, with no code shown. Every other id shares the generic
     * live-stream error title.
     */
    private val title: String = when(errorId) {
        ErrorId.PTB -> context.getString(R.string.proxy_type_dialog_title)
        else -> context.getString(R.string.video_live_stream_error_title)
    }
    /**
     * For other ids, the message is followed by the id in parentheses, plus " #code" when an
     * individual code is given. For example, code 42 adds " #42" after the id, and a null code
     * leaves only the id.
     */
    private val content: String = when (errorId) {
        ErrorId.PTB -> context.getString(R.string.proxy_type_block_message)
        else -> {
            "${context.getString(R.string.video_live_stream_error_text)} (${errorId.errorId}${if (individualErrorCode == null) "" else " #$individualErrorCode"})"
        }
    }
    private val exit: String = context.getString(R.string.video_exit_button)
    private val retry: String = context.getString(R.string.video_retry_button)

    private var onClickExitButton: ((ErrorId) -> Unit)? = null
    private var onClickRetryButton: ((ErrorId) -> Unit)? = null

    fun setOnExitClickButton(onClickButton: ((ErrorId) -> Unit)?): ErrorDialogBuilder {
        onClickExitButton = onClickButton
        return this
    }

    fun setOnRetryClickButton(onClickButton: ((ErrorId) -> Unit)?): ErrorDialogBuilder {
        onClickRetryButton = onClickButton
        return this
    }

    fun build(): Dialog {
        val builder = AlertDialog.Builder(context)
        // Because setCancelable(false) is set below, back presses and outside touches do not close
        // the dialog, so the two buttons are the way out.
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(retry) { dialog, _ ->
                    onClickRetryButton?.let { it(errorId) }
                    // The callback runs before the dialog is cancelled, so it sees the dialog
                    // still open.
                    dialog.cancel()
                }
                .setNegativeButton(exit) { dialog, _ ->
                    onClickExitButton?.let { it(errorId) }
                    dialog.cancel()
                }
                .setCancelable(false)

        return builder.create()
    }
}
