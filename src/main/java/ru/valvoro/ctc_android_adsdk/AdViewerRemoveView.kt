/*
 * Detaches a view from its ViewGroup parent; otherwise does nothing.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup

fun View?.removeViewFromParent() = this?.parent?.let { it as? ViewGroup }?.removeView(this)
