/*
 * Shows a view, or hides it so it takes no layout space.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
