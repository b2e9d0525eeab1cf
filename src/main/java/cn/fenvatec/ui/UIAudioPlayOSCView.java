package cn.fenvatec.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The waveform of a finished recording (the levels its UIAudioOSCView drew), shown above the
 * playback bar.
 */
public class UIAudioPlayOSCView extends View {
    /**
     * Holds a copy of the levels last passed in, so later changes to the caller's list do not
     * alter the drawn waveform.
     */
    private final List<Float> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UIAudioPlayOSCView(Context context) {
        this(context, null);
    }

    public UIAudioPlayOSCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIAudioPlayOSCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0xFFFF9440);
        // Round caps give each bar rounded ends.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * A null list clears the view. Old levels are always dropped first, then a redraw is
     * requested.
     */
    public void setOSCItems(List<Float> levels) {
        items.clear();
        if (levels != null) {
            items.addAll(levels);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        UIAudioOSCView.drawBars(canvas, items, getWidth(), getHeight(), paint);
    }
}
