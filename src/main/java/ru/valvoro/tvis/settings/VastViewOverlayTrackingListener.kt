/*
 * Declares callbacks for a view's new bounds, given as doubles, and for its expansion.
 */
package ru.valvoro.tvis.settings

interface VastViewOverlayTrackingListener {
    fun onSizeChanged(left: Double, top: Double, width: Double, height: Double)
    fun onExpanded()
}
