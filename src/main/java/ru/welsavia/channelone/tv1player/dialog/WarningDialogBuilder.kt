/*
 * Builds a dialog with no title from the snakebar_view layout, fills its text and button label
 * from the constructor, and places it at the bottom of the screen at full width. Pressing the
 * button dismisses the dialog first and then runs the optional callback.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import ru.welsavia.channelone.tv1player.R

class WarningDialogBuilder(var context: Context, val text: String, val button: String) {

    private var onClickButton: (() -> Unit)? = null

    fun setOnClickButton(onClickButton: (() -> Unit)?): WarningDialogBuilder {
        this.onClickButton = onClickButton
        return this
    }

    fun build(): Dialog {
        val dialog = Dialog(context)

        val view = LayoutInflater.from(context)
                .inflate(R.layout.snakebar_view, null)

        // Window features have to be requested before setContentView, so this call must stay above
        // the next line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)

        // Both view lookups are null-safe, so a layout without these ids still builds, just
        // without that text or click handler.
        view.findViewById<TextView>(R.id.text)?.let {
            it.text = text
        }

        view.findViewById<Button>(R.id.button)?.let { button ->
            button.text = this.button
            button.setOnClickListener {
                dialog.dismiss()
                onClickButton?.let { it() }
            }
        }

        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // The width is changed on the window's attributes and then assigned back, which applies
        // it. If the dialog has no window, nothing changes.
        val params = dialog.window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it
        }
        dialog.window?.attributes = params

        return dialog
    }
}
