package ru.valvoro.tvis.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Lies over the player and shows an interactive advert in an area given as fractions of the video
 * frame, which it works out from the video's resolution and how the player resizes it.
 */
class TvisContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var left = 0f
    private var top = 0f
    private var areaWidth = 1f
    private var areaHeight = 1f
    private var videoWidth = 0
    private var videoHeight = 0
    private var resizeMode = RESIZE_MODE_FIT

    /** Fractions of the video frame, e.g. 0.6 for 60 %. */
    fun setPositions(left: Float, top: Float, width: Float, height: Float) {
        this.left = left
        this.top = top
        areaWidth = width
        areaHeight = height
        requestLayout()
    }

    /**
     * @param resizeMode how the player fits the video: 0 fit, 1 fixed width, 2 fixed height,
     * 3 fill, 4 zoom (as AspectRatioFrameLayout counts them)
     */
    fun setVideoResolution(width: Int, height: Int, resizeMode: Int) {
        videoWidth = width
        videoHeight = height
        this.resizeMode = resizeMode
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val frame = videoFrame(r - l, b - t)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childLeft = (frame[0] + left * frame[2]).toInt()
            val childTop = (frame[1] + top * frame[3]).toInt()
            val childWidth = (areaWidth * frame[2]).toInt()
            val childHeight = (areaHeight * frame[3]).toInt()
            child.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
        }
    }

    /**
     * Left, top, width and height of the video inside a view of this size. Without a resolution,
     * or with fill, the video takes the whole view.
     */
    internal fun videoFrame(width: Int, height: Int): FloatArray {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0 || resizeMode == RESIZE_MODE_FILL) {
            return floatArrayOf(0f, 0f, width.toFloat(), height.toFloat())
        }
        val videoAspect = videoWidth.toFloat() / videoHeight
        val viewAspect = width.toFloat() / height
        val fitWidth = when (resizeMode) {
            RESIZE_MODE_FIXED_WIDTH -> true
            RESIZE_MODE_FIXED_HEIGHT -> false
            RESIZE_MODE_ZOOM -> videoAspect < viewAspect
            else -> videoAspect > viewAspect
        }
        val frameWidth = if (fitWidth) width.toFloat() else height * videoAspect
        val frameHeight = if (fitWidth) width / videoAspect else height.toFloat()
        return floatArrayOf((width - frameWidth) / 2, (height - frameHeight) / 2, frameWidth, frameHeight)
    }

    private companion object {
        const val RESIZE_MODE_FIT = 0
        const val RESIZE_MODE_FIXED_WIDTH = 1
        const val RESIZE_MODE_FIXED_HEIGHT = 2
        const val RESIZE_MODE_FILL = 3
        const val RESIZE_MODE_ZOOM = 4
    }
}
