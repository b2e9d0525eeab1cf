/*
 * Draws a left-aligned row of capsule-shaped points separated by spacing, with the point at
 * currentIndex stretched to selectedWidth and the others at normalWidth. onInit sizes everything
 * from dp values, and onMeasure turns count and those sizes into a fixed width and a height of two
 * radii regardless of the parent's specs. onDraw walks cursorX across the row, rebuilding one
 * shared Path per point. setCount triggers a relayout, while setCurrent, setPointColor and
 * setmNormalWidth only post a redraw.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalritec.core.R;

public class UIPointsBar2 extends BaseViewGroup {

    /**
     * 一个点在选中状态下的宽度
     */
    public int selectedWidth;

    /**
     * 一个点在普通状态下的默认宽度
     */
    public int normalWidth;

    /**
     * 点之间的间隔
     */
    public int spacing;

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

    /**
     * 绘制点形状的边框
     */
    public Path pointPath;

    /**
     * 绘制点形状的矩形
     */
    public RectF pointRect;

    /**
     * Holds the left edge of the next point during onDraw and is reset to 0 at the start of each
     * draw.
     */
    public float cursorX;

    public int totalWidth;
    public int height;
    public float centerY;

    public UIPointsBar2(Context context) {
        super(context);
    }

    public UIPointsBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIPointsBar2(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    @Override
    public void onInit() {
        super.onInit();

        final int color = getResources().getColor(R.color.colorAccent);
        normalWidth = dpToPx(8.0f);
        selectedWidth = dpToPx(20.0f);
        radius = dpToPx(2f);
        // The gap equals the point height, which is the diameter of each point's rounded ends.
        spacing = (int) (2 * radius);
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

        pointPath = new Path();
        pointRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int saveCount = canvas.save();

        cursorX = 0;
        for (int i = 0; i < count; i++) {
            float pointWidth;
            Paint paint;
            // Each point is a left circle, a rectangle between the two circle centers, and a right
            // circle, all clockwise so their overlaps stay filled. With radius 4 and width 16, the
            // rectangle spans cursorX + 4 to cursorX + 12 and the circles round it into a 16 px
            // pill.
            pointPath.reset();
            if (i == currentIndex) {
                paint = selectedPaint;
                pointWidth = selectedWidth;
                pointPath.addCircle(cursorX + radius, centerY, radius, Path.Direction.CW);
                pointRect.set(cursorX + radius, 0, cursorX + pointWidth - radius, height);
                pointPath.addRect(pointRect, Path.Direction.CW);
                pointPath.addCircle(cursorX + pointWidth - radius, centerY, radius, Path.Direction.CW);
                // Advancing by width plus spacing leaves no trailing gap after the last point,
                // which is why onMeasure counts count - 1 spacings.
                cursorX = cursorX + pointWidth + spacing;
            } else {
                paint = normalPaint;
                pointWidth = normalWidth;
                pointPath.addCircle(cursorX + radius, centerY, radius, Path.Direction.CW);
                pointRect.set(cursorX + radius, 0, cursorX + pointWidth - radius, height);
                pointPath.addRect(pointRect, Path.Direction.CW);
                pointPath.addCircle(cursorX + pointWidth - radius, centerY, radius, Path.Direction.CW);
                cursorX = cursorX + pointWidth + spacing;
            }
            pointPath.close();
            canvas.drawPath(pointPath, paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 4, normal width 16, selected width 40 and spacing 8, three points measure 40
        // + 32 + 16 = 88 px, matching where onDraw ends the last pill. A count of 0 or 1 measures
        // to zero width.
        totalWidth = count > 1 ? selectedWidth + normalWidth * (count - 1) + spacing * (count - 1) : 0;
        height = (int) (radius * 2);
        centerY = height / 2;
        setMeasuredDimension(totalWidth, height);
    }

    /**
     * 设置总点数
     */
    public void setCount(final int count) {
        this.count = count;
        requestLayout();
    }

    /**
     * 设置当前选中点
     */
    public void setCurrent(final int idx) {
        // Clamps into 0..count - 1; the repeated checks turn the -1 produced when count is 0 into
        // 0.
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

    /**
     * 设置
     *
     * @param normalWidth 普通点宽度
     */
    public void setmNormalWidth(final int normalWidth) {
        // Only redraws: totalWidth keeps the value from the last onMeasure until a layout pass
        // runs again.
        this.normalWidth = normalWidth;
        postInvalidate();
    }
}
