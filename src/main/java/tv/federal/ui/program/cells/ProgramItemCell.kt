/*
 * Draws one telecast row by hand: a bold start time on the left, the title to its right, and under
 * the title an optional progress bar and an optional description. bind turns a ProgramItemModel
 * into StaticLayouts, reusing each one while its text is unchanged, and then clamps the progress,
 * stores the show flags and requests a new layout. onMeasure adds the heights of those layouts and
 * the margins the flags select, and onDraw places the same pieces by translating the canvas with
 * the same margins. Column widths come from the display width, not from the view's measured width.
 * Before the first bind the layouts are null, so the row is only as tall as its paddings.
 */
package tv.federal.ui.program.cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale

import tv.federal.channels.R
import tv.federal.ui.program.models.ProgramItemModel
import tv.federal.utils.Utils

class ProgramItemCell(context: Context) : View(context) {
    //Paddings and margins
    private val startPadding: Float = Utils.convertDpToPx(context, 8)
    private val endPadding: Float = Utils.convertDpToPx(context, 8)
    private val topPadding: Float = Utils.convertDpToPx(context, 6)
    private val bottomPadding: Float = Utils.convertDpToPx(context, 6)
    private val progressBarHeight: Float = Utils.convertDpToPx(context, 3)
    private val descTopMargin: Float = Utils.convertDpToPx(context, 4)
    private val progressTopMargin: Float = Utils.convertDpToPx(context, 7)
    private val progressBottomMargin: Float = Utils.convertDpToPx(context, 3)
    private val timeToTitleMargin: Float = Utils.convertDpToPx(context, 12)

    //Items formats
    private val programTimePattern: String = "HH:mm"

    //Items formatters
    private val timeFormatter: SimpleDateFormat = SimpleDateFormat(programTimePattern, Locale.getDefault())

    //Items fonts
    private val normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    private val italicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)

    //RecyclerView paddings
    private val rvPadding: Float = Utils.convertDpToPx(context, 8)
    private val kostylMargin: Float = Utils.convertDpToPx(context, 8)

    //Items properties
    private var timeLayout: StaticLayout? = null
    /**
     * Written only by bind and read by onMeasure and onDraw.
     */
    private var titleLayout: StaticLayout? = null
    private var descLayout: StaticLayout? = null
    private var progress: Float = 0f
    private var showDesc: Boolean = false
    private var showProgress: Boolean = false

    //Paint for items
    private val timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = Utils.convertSpToPx(context, 16)
        color = Color.BLACK
        typeface = Typeface.DEFAULT_BOLD
    }

    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = Utils.convertSpToPx(context, 16)
        color = Color.BLACK
        typeface = Typeface.SANS_SERIF
    }

    private val descPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = Utils.convertSpToPx(context, 14)
        color = Color.BLACK
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        style = Paint.Style.FILL
    }

    private val progressBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.grey_300)
        style = Paint.Style.FILL
    }

    private fun createDescLayout(desc: String, maxDescWidth: Int) {
        // A rebuild is skipped when the text matches the current layout; the width is not
        // compared. An empty description lays out the placeholder string, so it never equals the
        // empty desc and is rebuilt on each bind.
        if (desc == descLayout?.text) return
        val text = if (desc.isEmpty()) {
            descPaint.typeface = italicTypeface
            context.getString(R.string.fragment_telecast_item_desc_placeholder)
        } else {
            descPaint.typeface = normalTypeface
            desc
        }

        val textWidth = descPaint.measureText(text).toInt()
        // The layout is as wide as the text, up to maxDescWidth. For example, text measuring 300
        // px against an 844 px limit gives a 300 px layout, while 1200 px gives 844 px and the
        // text wraps.
        val layoutWidth = if (textWidth > maxDescWidth) maxDescWidth else textWidth

        descLayout = StaticLayout(
            text,
            descPaint,
            layoutWidth,
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            false
        )
    }

    private fun createTimeLayout(time: String) {
        if (time == timeLayout?.text) return
        // The width equals the measured text, so the time stays on one line and its width is the
        // offset onDraw uses for the title column.
        timeLayout = StaticLayout(
            time,
            timePaint,
            timePaint.measureText(time).toInt(),
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            false
        )
    }

    private fun createTitleLayout(title: String, maxTitleWidth: Int) {
        if (title == titleLayout?.text) return
        // As wide as the title, at most maxTitleWidth (the ellipsis limit): a longer one wraps in its
        // column.
        titleLayout = StaticLayout(
            title,
            0,
            title.length,
            titlePaint,
            minOf(titlePaint.measureText(title).toInt(), maxTitleWidth),
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            false,
            TextUtils.TruncateAt.END,
            maxTitleWidth
        )
    }

    private fun getMaxDescWidth(timeWidth: Int): Int {
        // Screen width minus the paddings, the time, the gap and the list margins. If 8 dp
        // converts to 21 px and 12 dp to 31 px, a 1080 px screen gives 1080 − 21 − 21 − 31 − 42 −
        // 21 = 944 − timeWidth, so a 100 px time leaves 844 px.
        return context.resources.displayMetrics.widthPixels - startPadding.toInt() - endPadding.toInt() -
                timeWidth - timeToTitleMargin.toInt() - rvPadding.toInt() * 2 - kostylMargin.toInt()
    }

    private fun getMaxTitleWidth(timeWidth: Int): Int {
        return context.resources.displayMetrics.widthPixels - startPadding.toInt() - endPadding.toInt() -
                timeWidth - timeToTitleMargin.toInt() - rvPadding.toInt() * 2 - kostylMargin.toInt()
    }

    private fun getProgressWidth(timeWidth: Int): Int {
        // Uses the same column width as the title and description, so the bar spans that whole
        // column.
        return context.resources.displayMetrics.widthPixels - startPadding.toInt() - endPadding.toInt() -
                timeWidth - timeToTitleMargin.toInt() - rvPadding.toInt() * 2 - kostylMargin.toInt()
    }

    private fun setProgress(value: Float) {
        // Clamps into 1..100: 0 becomes 1, 150 becomes 100, and 42.5 is kept. A started bar
        // therefore always shows at least 1% filled.
        progress = when {
            value < 1 -> 1f
            value > 100 -> 100f
            else -> value
        }
    }

    fun bind(programItem: ProgramItemModel) {
        // HH:mm uses the 24-hour clock in the default locale, so a start at 9:05 pm shows as
        // 21:05.
        val time = timeFormatter.format(programItem.time)
        createTimeLayout(time)
        // Measured again instead of read from timeLayout, which may be the cached layout; for the
        // same text both give the same value.
        val timeWidth = timePaint.measureText(time).toInt()
        createTitleLayout(programItem.title, getMaxTitleWidth(timeWidth))
        // When showDesc is false, the old descLayout stays; onMeasure and onDraw skip it through
        // the showDesc flag.
        if (programItem.showDesc) {
            createDescLayout(programItem.desc, getMaxDescWidth(timeWidth))
        }
        setProgress(programItem.progress)
        showDesc = programItem.showDesc
        showProgress = programItem.showProgress
        // The height depends on the new layouts and flags, so the parent must measure this view
        // again.
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Each piece is drawn at its own translation between save and restore, so offsets never
        // add up across pieces.
        canvas.translate(startPadding, topPadding)
        timeLayout?.draw(canvas)
        canvas.restore()

        canvas.save()
        val timeWidth = timeLayout?.width ?: 0
        // The title column starts after the time width plus timeToTitleMargin; the bar and the
        // description reuse this x.
        canvas.translate(startPadding + timeWidth + timeToTitleMargin, topPadding)
        titleLayout?.draw(canvas)
        canvas.restore()

        if (showProgress) {
            canvas.save()
            val progressWidth = getProgressWidth(timeWidth)
            // For example, a 600 px bar at progress 25 fills 150 px, and the grey rest is drawn
            // from x = 150 with a width of 450.
            val progressFilled = (progress / 100) * progressWidth
            canvas.translate(
                startPadding + timeWidth + timeToTitleMargin,
                topPadding + (titleLayout?.height ?: 0) + progressTopMargin.toInt()
            )
            canvas.drawRect(0f, 0f, progressFilled, progressBarHeight, progressPaint)

            // At 100 the fill covers the whole width, so the grey remainder is not drawn.
            if (progress < 100) {
                canvas.translate(
                    progressFilled,
                    0f
                )
                canvas.drawRect(0f, 0f, progressWidth - progressFilled, progressBarHeight, progressBackgroundPaint)
            }
            canvas.restore()
        }

        if (showDesc && descLayout != null) {
            canvas.save()
            // The description sits below the title, and also below the bar and its two margins
            // when the bar is shown. This matches the heights summed in onMeasure.
            val descTopTranslation = if (showProgress) {
                (titleLayout?.height ?: 0) + progressTopMargin.toInt() + progressBottomMargin.toInt() +
                        progressBarHeight.toInt()
            } else {
                titleLayout?.height ?: 0
            }
            canvas.translate(
                startPadding + timeWidth + timeToTitleMargin,
                topPadding + descTopTranslation + descTopMargin
            )
            descLayout?.draw(canvas)
            canvas.restore()
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, with 6 dp paddings at 16 px each, a 50 px title, a 4 dp (10 px) gap and a
        // 40 px description, the height is 32 + 50 + 10 + 40 = 132 px before the bar's margins and
        // height are added.
        var height = topPadding.toInt() + bottomPadding.toInt()
        height += titleLayout?.height ?: 0

        if (showDesc) {
            height += descTopMargin.toInt()
            height += descLayout?.height ?: 0
        }

        if (showProgress) {
            height += progressTopMargin.toInt() + progressBottomMargin.toInt() + progressBarHeight.toInt()
        }

        // The height is forced EXACTLY to this sum, while the width still comes from the parent's
        // spec through View's default measuring.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
