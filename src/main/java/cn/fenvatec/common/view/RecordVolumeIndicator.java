/*
 * Draws a horizontal meter of 30 vertical bars for a recording volume. onInit builds the paint, a
 * per-bar color table and two lists of rects. onMeasure positions both rect sets from the given
 * height, and onDraw fills bars up to activeIndex with their table colors and the rest with
 * inactiveColor. setVolume and setMaxVolume recompute activeIndex and call postInvalidate, which
 * may be called off the UI thread.
 */
package cn.fenvatec.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.dalritec.core.ui.BaseViewGroup;

import java.util.ArrayList;

public class RecordVolumeIndicator extends BaseViewGroup {
    /**
     * The index of the highest lit bar, where -1 means no bar is lit.
     */
    public int activeIndex;
    public int volume;
    public int maxVolume;
    public Paint paint;
    /**
     * The full measured height, used by the taller rect of the active bar.
     */
    public int totalHeight;
    public int padding;
    public int innerWidth;
    public int barWidth = 4;
    public int barGap = 12;
    public int inactiveColor = 0XFFEEEEEE;
    public ArrayList<Rect> barRects;
    /**
     * These full-height rects are drawn only for the bar at activeIndex, so the top lit bar stands
     * taller than the rest.
     */
    public ArrayList<Rect> highlightRects;
    public int[] barColors;

    public RecordVolumeIndicator(Context context) {
        super(context);
    }

    public RecordVolumeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordVolumeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // init bar colors.
        barColors = new int[30];
        // Indices 0 to 2 share one color, 3 to 11 each get their own, and 12 to 29 share the last
        // color.
        for (int p = 0; p < 30; ++p) {
            if (p == 0 || p == 1 || p == 2) {
                barColors[p] = 0XFFF24D4D;
            } else if (p == 3) {
                barColors[p] = 0XFFF24E4D;
            } else if (p == 4) {
                barColors[p] = 0XFFF45F48;
            } else if (p == 5) {
                barColors[p] = 0XFFF77344;
            } else if (p == 6) {
                barColors[p] = 0XFFF98640;
            } else if (p == 7) {
                barColors[p] = 0XFFFA993C;
            } else if (p == 8) {
                barColors[p] = 0XFFC5A74E;
            } else if (p == 9) {
                barColors[p] = 0XFF8EB55E;
            } else if (p == 10) {
                barColors[p] = 0XFF59C470;
            } else if (p == 11) {
                barColors[p] = 0XFF25D281;
            } else {
                barColors[p] = 0XFF23D281;
            }
        }
        barRects = new ArrayList<>();
        for (int i = 0; i < 30; ++i) {
            barRects.add(new Rect());
        }
        highlightRects = new ArrayList<>();
        for (int i = 0; i < 30; ++i) {
            highlightRects.add(new Rect());
        }
        // maxVolume is still 0 here, so volume 0 / 0 gives NaN. That casts to 0, giving an
        // activeIndex of -1.
        updateActiveIndex();
    }

    public final void updateActiveIndex() {
        // For example, volume 50 and maxVolume 100 give 15 - 1 = 14, which lights bars 0 to 14.
        // With maxVolume 0 and a positive volume, the result is Infinity, which casts to
        // Integer.MAX_VALUE and is then clamped below. A negative volume is made positive by
        // Math.abs.
        activeIndex = Math.abs((int) ((float) volume / maxVolume * 30.0F)) - 1;
        // Volume at or above maxVolume gives 30 or more, which is clamped to 29, so every bar is
        // lit.
        if (activeIndex >= 30) {
            activeIndex = 29;
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        updateActiveIndex();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        for (int q = 0; q < 30; ++q) {
            // When activeIndex is -1, the first test fails and every bar is painted inactive.
            if (activeIndex >= 0 && activeIndex >= q) {
                paint.setColor(barColors[q]);
                if (activeIndex == q) {
                    canvas.drawRect(highlightRects.get(q), paint);
                } else {
                    canvas.drawRect(barRects.get(q), paint);
                }
            } else {
                paint.setColor(inactiveColor);
                canvas.drawRect(barRects.get(q), paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is used, and the width is computed from the bar sizes. barRects
        // must already exist, so onInit has to have run before measuring.
        int bh = MeasureSpec.getSize(heightMeasureSpec);
        if (isInEditMode()) {
            barWidth = 4;
            barGap = 12;
        } else {
            barWidth = dpToPx(2.0F);
            barGap = dpToPx(6.0F);
        }
        // 30 bars and 29 gaps: with 2 dp bars and 6 dp gaps, that is 2 + 8 * 29 = 234 dp. In edit
        // mode it is 4 + 16 * 29 = 468 px.
        int width = barWidth + ((barWidth + barGap) * 29);

        padding = dpToPx(2.0F);
        // innerWidth holds the inset bar height. For example, with bh 40 px and padding 4 px,
        // normal bars span y 4 to 36 and the active bar spans 0 to 40.
        innerWidth = bh - 2 * padding;
        totalHeight = bh;

        for (int p = 0; p < 30; ++p) {
            Rect rect = barRects.get(p);
            // Bar p starts one bar plus one gap after bar p - 1. For example, with 4 px bars and
            // 12 px gaps, bar 2 spans x 32 to 36.
            int left = (p * (barWidth + barGap));
            int right = left + barWidth;
            rect.set(left, padding, right, padding + innerWidth);
        }
        for (int p = 0; p < 30; ++p) {
            Rect rect = highlightRects.get(p);
            int left = (p * (barWidth + barGap));
            int right = left + barWidth;
            rect.set(left, 0, right, totalHeight);
        }

        setMeasuredDimension(width, bh);
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
        updateActiveIndex();
        postInvalidate();
    }
}
