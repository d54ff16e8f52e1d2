/*
 * Shows a non-cancelable list of cast devices labelled by name. Tapping an entry passes the device
 * at the same index to the optional callback, then dismisses the dialog.
 */
package ru.welsavia.channelone.tv1player.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel

class SelectCafDeviceDialogBuilder(var context: Context) {

    private var list = arrayListOf<ChromeCastDeviceViewModel>()
    private var onItemSelect: ((ChromeCastDeviceViewModel) -> Unit)? = null

    fun setDevices(list: ArrayList<ChromeCastDeviceViewModel>) = apply { this.list = list }

    fun setOnItemSelect(onClickButton: ((ChromeCastDeviceViewModel) -> Unit)?) = apply { onItemSelect = onClickButton }

    fun build(): Dialog {
        val builder = AlertDialog.Builder(context)
        // Names are mapped in list order, so the clicked position indexes straight back into the
        // same list to pick the device.
        builder.setItems(list.map { it.name }.toTypedArray()) { dialog, item ->
                    onItemSelect?.let { it(list[item]) }
                    dialog.dismiss()
                }
                .setCancelable(false)


        return builder.create()
    }
}
