/*
 * A seek bar that draws a volume label following its progress. Each draw maps progress over max
 * onto 1.0 to 10.0 and paints the value, with one decimal, below the thumb, shifted right in step
 * with the progress.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

public class UIRecordVolumeSeekBar extends AppCompatSeekBar {
    public Paint textPaint;
    public Rect thumbBounds = new Rect();
    public int textBottomOffset = 0;
    public int textRightMargin = 0;

    public UIRecordVolumeSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public UIRecordVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UIRecordVolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 14 dp at density 2.625 is 36.75, plus 0.5, truncated to 37.
        return (int) (dp * scale + 0.5f);
    }

    public final void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFC983C);
        textPaint.setTextSize(dpToPx(14));
        textRightMargin = dpToPx(60);
        textBottomOffset = dpToPx(16);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable thumb = getThumb();
        if (thumb != null) {
            // With no thumb, the bounds kept from the last draw are used, or an empty rectangle
            // before any draw.
            thumbBounds.set(thumb.getBounds());
        }

        float vprogress = getProgress() * 1.0f / getMax();
        // Progress 50 of 100 gives 0.5 and a volume of 5.5. A max of 0 yields NaN or infinity from
        // the float division rather than an exception.
        float volume = 1f + 9f * vprogress;
        String value = String.format(Locale.CHINESE, "音量:%.1f", volume);

        int count;
        float x;

        count = canvas.save();
        // At 1000 px wide with a 120 px margin, half progress puts the text at 440.
        x = (getWidth() - textRightMargin) * vprogress;
        canvas.drawText(value, x, thumbBounds.bottom + textBottomOffset, textPaint);
        canvas.restoreToCount(count);
    }
}
