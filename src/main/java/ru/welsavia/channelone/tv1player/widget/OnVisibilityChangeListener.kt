/*
 * Single-method callback, so Kotlin callers may pass a lambda.
 */
package ru.welsavia.channelone.tv1player.widget

fun interface OnVisibilityChangeListener {
    fun onVisibilityChanged(isVisible: Boolean)
}
