package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring split into arcs by the shares of its values (the income of each kind): each value gets
 * its colour, in order; a ring of no income is drawn grey.
 */
public class UIRingDistributeView extends View {
    /**
     * Colours repeat after ten values.
     */
    public static final int[] COLORS = {
            0xFF43ADC8, 0xFFFD8211, 0xFF23D281, 0xFFF24D4D, 0xFF9B6BE8,
            0xFFFFC23D, 0xFF4A90E2, 0xFFE86BB0, 0xFF7ED321, 0xFF999999};
    public static final int EMPTY_COLOR = 0xFFE5E5E5;

    public float[] values = new float[0];
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public UIRingDistributeView(Context context) {
        this(context, null);
    }

    public UIRingDistributeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIRingDistributeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setValues(float... values) {
        // Copied, so later edits to the caller's array don't change the ring. Null draws as an
        // empty ring.
        this.values = values == null ? new float[0] : values.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Example: a 200 px content square gives a 25 px ring.
        float stroke = size / 8;
        paint.setStrokeWidth(stroke);
        // The square is centred in the padded area. The oval sits half a stroke inside it, so the
        // stroke stays within the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        float total = 0;
        for (float v : values) {
            // Negative values count as zero.
            total += Math.max(0, v);
        }
        // An empty array, or values that are all zero or negative, draw one grey ring.
        if (total <= 0) {
            paint.setColor(EMPTY_COLOR);
            canvas.drawArc(oval, 0, 360, false, paint);
            return;
        }
        // The first arc starts at the top (-90 degrees) and the arcs run clockwise.
        float start = -90;
        for (int i = 0; i < values.length; i++) {
            // Example: values 1 and 3 sweep 90 and 270 degrees.
            float sweep = Math.max(0, values[i]) / total * 360;
            // Values of zero or below get no arc, but still use up their colour slot.
            if (sweep <= 0) {
                continue;
            }
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
