/*
 * Draws a horizontally centered row of count dots, with the dot at currentIndex at full radius and
 * the rest slightly smaller. onMeasure derives the size from radius and count, ignoring the
 * parent's specs, and onDraw lays the dots out with the same formula. setCount triggers a new
 * layout, while setCurrent and setPointColor only ask for a redraw, which postInvalidate allows
 * from any thread.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalritec.core.R;

public class UIPointsBar extends BaseViewGroup {

    /**
     * 一个点的默认半径
     */
    public float radius;

    /**
     *
     *
     * 点的绘制线条的宽度
     */
    public int strokeWidth;

    /**
     * 画笔 - 未选中
     */
    public Paint normalPaint;

    /**
     * 画笔 - 选中
     */
    public Paint selectedPaint;

    /**
     * 点的总数
     */
    public int count;

    /**
     * 当前选中的第几个点
     */
    public int currentIndex;

    public int totalWidth;
    public int height;
    public float centerY;

    public UIPointsBar(Context context) {
        super(context);
    }

    public UIPointsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIPointsBar(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    @Override
    public void onInit() {
        super.onInit();

        final int color = getResources().getColor(R.color.colorAccent);
        radius = dpToPx(2.5f);
        strokeWidth = dpToPx(1);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setStrokeWidth(strokeWidth);
        normalPaint.setColor(color);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int saveCount = canvas.save();

        // Each dot is 2r wide with 1.5r gaps, giving a pitch of 3.5r. With r = 5 and count 3 the
        // row is 30 + 15 = 45 px, so against a 45 px width startX is 5 and the centers fall at 5,
        // 22.5 and 40.
        final float startX = (totalWidth - (radius * 2 * count + (radius * 1.5f) * (count - 1))) / 2 + radius;

        for (int i = 0; i < count; i++) {
            Paint paint = i == currentIndex ? selectedPaint : normalPaint;
            float cx = startX + i * (radius * 3.5f);
            float cy = centerY;
            // strokeWidth / 2 is integer division, so a 1 px stroke shrinks unselected dots by
            // nothing and a 2 px stroke shrinks them by 1 px. Both paints fill, so this radius and
            // the paint color are the only differences.
            float r = i == currentIndex ? radius : radius - strokeWidth / 2;
            canvas.drawCircle(cx, cy, r, paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A count of 0 or 1 measures to zero width, so a single dot is not shown.
        totalWidth = count > 1 ? (int) (radius * 2 * count + (radius * 1.5f) * (count - 1)) : 0;
        height = (int) (radius * 2);
        centerY = height / 2;
        setMeasuredDimension(totalWidth, height);
    }

    /**
     * 设置总点数
     */
    public void setCount(final int count) {
        // currentIndex is not re-clamped here; if it lies at or beyond the new count, no dot draws
        // as selected.
        this.count = count;
        requestLayout();
    }

    /**
     * 设置当前选中点
     */
    public void setCurrent(final int idx) {
        // The second pair of checks covers count 0: idx 2 first gives count - 1 = -1, which is
        // then raised to 0.
        if (idx < 0) {
            currentIndex = 0;
        } else if (idx >= count) {
            currentIndex = count - 1;
        } else {
            currentIndex = idx;
        }
        if (currentIndex >= count) {
            currentIndex = count - 1;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        postInvalidate();
    }

    /**
     * 设置颜色
     *
     * @param normalColor   普通点颜色
     * @param selectedColor 选中点颜色
     */
    public void setPointColor(final int normalColor, final int selectedColor) {
        normalPaint.setColor(normalColor);
        selectedPaint.setColor(selectedColor);
        postInvalidate();
    }
}
