/*
 * Builds a non-cancelable single-choice dialog over Quality.list, preselecting the chosen quality,
 * which is Auto by default. The checked index is kept in the ListView's tag: build() seeds it with
 * the initial index, each item click overwrites it, and the OK handler reads it back to look up
 * the Quality passed to its callback. Cancel runs a callback that takes no argument.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.entities.Quality

class SelectQualityDialogBuilder(var context: Context) {

    private val title: String = context.getString(R.string.quality_title)
    private val cancel: String = context.getString(R.string.quality_cancel)
    private val ok: String = context.getString(R.string.quality_ok)

    private var onClickCancelButton: (() -> Unit)? = null
    private var onClickOkButton: ((Quality) -> Unit)? = null

    private var selectedQuality: Quality = Quality.Auto

    fun setOnClickCancelButton(onClickButton: (() -> Unit)?): SelectQualityDialogBuilder {
        onClickCancelButton = onClickButton
        return this
    }

    fun setOnClickOkButton(onClickButton: ((Quality) -> Unit)?): SelectQualityDialogBuilder {
        onClickOkButton = onClickButton
        return this
    }

    fun setSelectedQuality(selectedQuality: Quality): SelectQualityDialogBuilder {
        this.selectedQuality = selectedQuality
        return this
    }

    fun build(): Dialog {
        val builder = AlertDialog.Builder(context)
        // indexOf returns -1 when selectedQuality is not in Quality.list, and a checked item of -1
        // leaves no row checked.
        val checkedItem = Quality.list.indexOf(selectedQuality)

        builder.setTitle(title)
                .setSingleChoiceItems(
                        Quality.list.map {
                            // Labels follow the order of Quality.list, so row n and
                            // Quality.list[n] name the same quality. Any entry other than High,
                            // Middle or Low is labelled as auto.
                            when (it) {
                                Quality.High -> context.getString(R.string.quality_high)
                                Quality.Middle -> context.getString(R.string.quality_medium)
                                Quality.Low -> context.getString(R.string.quality_low)
                                else -> context.getString(R.string.quality_auto)
                            }
                        }.toTypedArray(),
                        checkedItem
                ) { d, n ->
                    (d as AlertDialog).listView.tag = n
                }
                .setPositiveButton(ok) { dialog, _ ->
                    val selected = ((dialog as AlertDialog).listView.tag as Int?) ?: 0
                    // The tag holds the last checked index, because it is seeded in build() and
                    // updated on each item click. A null tag falls back to index 0, the first
                    // quality in the list.
                    onClickOkButton?.let { it(Quality.list[selected]) }
                    dialog.cancel()
                }
                .setNegativeButton(cancel) { dialog, _ ->
                    onClickCancelButton?.let { it() }
                    dialog.cancel()
                }
                .setCancelable(false)

        val dialog = builder.create()
        // Seeding the tag here lets OK pressed without any click return the preselected quality.
        // For example, if Middle was set, its index is read back and Middle is passed on.
        dialog.listView.tag = checkedItem
        return dialog
    }
}
