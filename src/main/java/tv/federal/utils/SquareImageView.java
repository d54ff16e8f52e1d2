/*
 * Image view that is always as tall as its measured width, and that draws a red selection border
 * when it is in the selected state.
 */
package tv.federal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here. At density 3.0, 2 dp gives 6 px.
     */
    private int selectionBorderWidth = (int) Utils.convertDpToPx(getContext(), 2);
    private final Paint selectionPaint = new Paint();

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setColor(Color.RED);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(selectionBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isSelected()) {
            // The rectangle reaches one border width past every edge. It is drawn before
            // super.onDraw, so the image paints over anything inside the bounds.
            canvas.drawRect(-selectionBorderWidth,
                    -selectionBorderWidth,
                    getWidth() + selectionBorderWidth,
                    getHeight() + selectionBorderWidth,
                    selectionPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the height follow the same rule. For
        // example, an exact width of 120 px measures as 120 x 120.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
