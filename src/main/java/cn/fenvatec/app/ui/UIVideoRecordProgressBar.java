/*
 * A seek bar that shows elapsed and total time and ignores dragging. Each draw reads progress and
 * max as milliseconds and formats both as mm:ss. It draws the elapsed time starting at the thumb's
 * center and the total near the right edge, hiding the elapsed label as the thumb nears it.
 */
package cn.fenvatec.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.Locale;

public class UIVideoRecordProgressBar extends AppCompatSeekBar {
    public Paint textPaint;
    public Rect thumbBounds = new Rect();
    public int textBottomOffset = 0;
    public int textRightMargin = 0;

    public UIVideoRecordProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public UIVideoRecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UIVideoRecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public final void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(dpToPx(14));
        textRightMargin = dpToPx(50);
        textBottomOffset = dpToPx(22);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable thumb = getThumb();
        if (thumb != null) {
            thumbBounds.set(thumb.getBounds());
        }

        String valueCurrent;
        String valueTotal;

        int current = getProgress();
        // Converts milliseconds to whole seconds by truncating: 125999 gives 125, shown as 02:05.
        // Past 99 minutes the minutes field widens, so 6000 seconds shows 100:00.
        current = current / 1000;
        int currentMin = current / 60;
        int currentSec = current % 60;

        int max = getMax();
        max = max / 1000;
        int maxMin = max / 60;
        int maxSec = max % 60;

        valueCurrent = String.format(Locale.CHINESE, "%02d:%02d", currentMin, currentSec);
        valueTotal = String.format(Locale.CHINESE, "%02d:%02d", maxMin, maxSec);

        int count;
        float x;

        x = thumbBounds.centerX();
        count = canvas.save();
        // Hides the elapsed label once the thumb's center is within 2.05 margins of the right
        // edge, keeping it clear of the total. At 1000 px wide with a 100 px margin, it is hidden
        // from 795 px on.
        if (x >= getWidth() - textRightMargin * 2.05f) {
            canvas.drawText("", x, thumbBounds.bottom + textBottomOffset, textPaint);
        } else {
            canvas.drawText(valueCurrent, x, thumbBounds.bottom + textBottomOffset, textPaint);
        }
        canvas.restoreToCount(count);

        count = canvas.save();
        // The total label starts one margin in from the right edge, at 900 px in that example.
        x = getWidth() - textRightMargin;
        canvas.drawText(valueTotal, x, thumbBounds.bottom + textBottomOffset, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch without calling the superclass, so the thumb does not follow the
        // finger.
        return true;
    }
}
