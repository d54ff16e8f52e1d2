/*
 * Frame layout that inflates the VAST ad overlay and serves as its own view. It turns taps on
 * skip, close, link, play and the full-screen touch area into calls on the single listener set
 * through setActionListener. The player drives it through the boolean setters, which show or hide
 * controls and pull focus onto whichever one just appeared, and through updateCounter, which shows
 * the seconds left. Each control with a focus animation scales and lifts when it gains focus. The
 * tune button opens a dialog only after setTuneMenu has supplied its data.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

import tv.federal.channels.R

open class AdSDKVastViewOverlay(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), VastViewOverlay {

    override val view: View
        get() = this

    private var listener: VastViewOverlayListener? = null
    /**
     * Stays null until setTuneMenu is called with true, so tapping the tune button before then
     * does nothing.
     */
    private var tuneDialog: AdTuneDialog? = null

    /**
     * Click handlers read listener at tap time, so taps before setActionListener are dropped and
     * the listener can be swapped later.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.vast_overlay_v, this, true)

        findViewById<TextView>(R.id.skipAdV).setOnClickListener { listener?.onSkip() }
        findViewById<ImageView>(R.id.closeAdV).setOnClickListener { listener?.onClose() }
        findViewById<TextView>(R.id.openAdV).setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
        }
        findViewById<ImageView>(R.id.adTuneV).setOnClickListener {
            tuneDialog?.build()?.show()
        }

        findViewById<ImageView>(R.id.playButtonV).setOnClickListener {
            listener?.onPlay()
        }

        findViewById<TextView>(R.id.skipAdV).setOnFocusAnimation()

        findViewById<ImageView>(R.id.closeAdV).setOnFocusAnimation()

        findViewById<TextView>(R.id.openAdV).setOnFocusAnimation()

        findViewById<ImageView>(R.id.adTuneV).setOnFocusAnimation()

        findViewById<ImageView>(R.id.playButtonV).setOnFocusAnimation()
    }

    /**
     * Picks the focus target when playback resumes: close button first, then skip, otherwise the
     * overlay itself.
     */
    private fun calculateFocus() {
        when {
            findViewById<ImageView>(R.id.closeAdV).visibility == VISIBLE -> {
                findViewById<ImageView>(R.id.closeAdV).requestFocus()
            }
            findViewById<TextView>(R.id.skipAdV).visibility == VISIBLE -> {
                findViewById<TextView>(R.id.skipAdV).requestFocus()
            }
            else -> requestFocus()
        }
    }

    /**
     * fillAfter keeps the end scale of each animation, so a focused control stays enlarged until
     * it loses focus; elevation 12 draws it above its neighbours.
     */
    private fun View.setOnFocusAnimation() {
        setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val zoomInAnimation = AnimationUtils.loadAnimation(v.context, R.anim.scale_in)
                this@setOnFocusAnimation.startAnimation(zoomInAnimation)
                this@setOnFocusAnimation.elevation = 12f
                zoomInAnimation.fillAfter = true
            } else {
                val zoomOutAnimation = AnimationUtils.loadAnimation(v.context, R.anim.scale_out)
                this@setOnFocusAnimation.startAnimation(zoomOutAnimation)
                this@setOnFocusAnimation.elevation = 0f
                zoomOutAnimation.fillAfter = true
            }
        }
    }

    override fun adLinkText(linkText: String?) {
        findViewById<TextView>(R.id.openAdV).text = linkText
    }

    override fun adTitleText(titleText: String?) {
        findViewById<TextView>(R.id.adTitleV).text = titleText
    }

    override fun canClose(canClose: Boolean) {
        findViewById<ImageView>(R.id.closeAdV).setVisibleOrGone(canClose)

        if (canClose)
            findViewById<ImageView>(R.id.closeAdV).requestFocus()
    }

    override fun canGoto(canGoto: Boolean) {
        findViewById<TextView>(R.id.openAdV).setVisibleOrGone(canGoto)

        // The touch-area handler is attached only when goto is allowed; a later false hides the
        // link label but does not detach it.
        if (canGoto) {
            findViewById<View>(R.id.touchArea)?.setOnClickListener {
                listener?.onGoto(VastViewGoToContext.Fullscreen)
            }
            findViewById<TextView>(R.id.openAdV).requestFocus()
        }
    }

    override fun canSkip(canSkip: Boolean) {
        findViewById<TextView>(R.id.skipAdV).setVisibleOrGone(canSkip)

        if (canSkip)
            findViewById<TextView>(R.id.skipAdV).requestFocus()
    }

    override fun isInteractive(isInteractive: Boolean) {
        this.isClickable = isInteractive
    }

    override fun isLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarV).setVisibleOrGone(isLoading)
    }

    /**
     * Playing moves focus elsewhere before hiding the play button, so focus does not stay on a
     * hidden view; pausing shows the button and focuses it.
     */
    override fun isPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            calculateFocus()
            findViewById<ImageView>(R.id.playButtonV).clearAnimation()
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(false)
        } else {
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(true)
            findViewById<ImageView>(R.id.playButtonV).requestFocus()
        }
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    /**
     * Passing false neither hides the tune button nor drops an earlier dialog.
     */
    override fun setTuneMenu(show: Boolean, token: String, advertiserInfo: String) {
        if (show) {
            findViewById<ImageView>(R.id.adTuneV).visibility = View.VISIBLE
            tuneDialog = AdTuneDialog(context, token, advertiserInfo)
        }
    }

    override fun updateCounter(current: Double, total: Double) {
        // Seconds left are truncated, not rounded: total 30.0 and current 12.7 give 17.3, shown as
        // 17 with the plural form for 17; current past total gives a negative count.
        val timeLeft = total - current
        findViewById<TextView>(R.id.countdownTextV)?.let { textView ->
            val time = timeLeft.toInt()
            val timeText = resources.getQuantityString(R.plurals.seconds, time, time)
            textView.text = timeText
        }
    }
}
