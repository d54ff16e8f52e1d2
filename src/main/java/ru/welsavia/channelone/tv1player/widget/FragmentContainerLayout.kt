/*
 * RelativeLayout that reports size changes to a callback. onMeasure and onLayout share the last
 * reported width and height, so a size already reported by one is not reported again by the other.
 */
package ru.welsavia.channelone.tv1player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class FragmentContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    /**
     * Last reported size; it starts at 0, so an initial 0x0 size is never reported.
     */
    private var beforeWidthSize: Int = 0
    private var beforeHeightSize: Int = 0
    var callback: ((Int, Int) -> Unit)? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val heightSize = b - t
        if (beforeWidthSize != width || beforeHeightSize != heightSize) {
            beforeWidthSize = width
            beforeHeightSize = heightSize
            callback?.invoke(width, heightSize)
        }
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Spec sizes ignore the spec mode, so an AT_MOST or UNSPECIFIED spec can report a size that
     * onLayout later replaces.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        if (beforeWidthSize != widthSize || beforeHeightSize != heightSize) {
            beforeWidthSize = widthSize
            beforeHeightSize = heightSize
            callback?.invoke(widthSize, heightSize)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setChangeSizeListener(callback: (width: Int, height: Int) -> Unit) {
        this.callback = callback
    }
}
