package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text a doctor reads out while recording: large, widely spaced lines, with the first
 * line's band highlighted so the eye keeps its place.
 */
public class UIHighlightTextLineView extends AppCompatTextView {
    private final Paint highlightPaint = new Paint();
    private int highlightTop;
    /**
     * Both fields at 0 means no band is drawn.
     */
    private int highlightMinHeight;

    public UIHighlightTextLineView(Context context) {
        this(context, null);
    }

    public UIHighlightTextLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightPaint.setColor(0x1FFF9440);
    }

    /**
     * The highlighted band: from top (px, below the padding) and at least minHeight (px) high,
     * else one line high.
     */
    public void setHighlightRect(int top, int minHeight) {
        highlightTop = top;
        highlightMinHeight = minHeight;
        invalidate();
    }

    /** The text size (dp) and the line spacing (a multiple of it). */
    public void setTextLineSpacingDp(float sizeDp, float multiplier) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        setLineSpacing(0, multiplier);
    }

    /** The letter spacing, in ems. */
    public void setTextLetterSpacing(float spacing) {
        setLetterSpacing(spacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A band at top 0 still shows when a minimum height is set; 0 and 0 draw nothing.
        if (highlightMinHeight > 0 || highlightTop > 0) {
            int top = getPaddingTop() + highlightTop;
            // The band is never shorter than one line. Example: minHeight 40 with a 60 px line
            // gives 60.
            int height = Math.max(highlightMinHeight, getLineHeight());
            // The band spans the full width, padding included.
            canvas.drawRect(0, top, getWidth(), top + height, highlightPaint);
        }
        // The band is drawn first so the text lands on top of it.
        super.onDraw(canvas);
    }
}
