/*
 * Draws a horizontal time ruler: 451 ticks hang below the vertical center, starting at the
 * horizontal center. Every fifth tick is long and labeled mm:ss above the center line, each label
 * 2 s after the previous, so one tick is 0.4 s and the last label reads 03:00. setTime shifts
 * offsetX so the given time lines up with the center, and onMeasure takes both sizes straight from
 * the specs.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class UIRecorderRulerView extends BaseViewGroup {

    /**
     * These fields are static, so every instance shares them and each onInit overwrites them with
     * the same dp-based values.
     */
    public static int tickSpacing; // 刻度间距
    public static int shortTickLength; // 短刻度线长度
    public static int longTickLength; // 长刻度线长度

    public int viewWidth;
    public int viewHeight;
    public int offsetX = 0;

    public Paint textPaint;
    public Paint tickPaint;

    public UIRecorderRulerView(Context context) {
        super(context);
    }

    public UIRecorderRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecorderRulerView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    @Override
    public void onInit() {
        tickSpacing = dpToPx(18.5f);
        shortTickLength = dpToPx(10);
        longTickLength = dpToPx(15);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff666666);
        textPaint.setTextSize(dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(0xff999999);
        tickPaint.setStrokeWidth(dpToPx(0.5f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerY = viewHeight / 2;
        // 向上偏移一些，这样时间显示在刻度线上方，分得清
        int yTopOfTime = centerY - dpToPx(5);
        // 从0秒开始，每个时间标记增加2秒
        int durationSecond = 0;
        for (int i = 0; i <= 450; i++) {
            int x = offsetX + viewWidth / 2 + tickSpacing * i;
            int yTop = centerY;
            // 5个刻度画一个长刻度
            if (i % 5 == 0) {
                yTop = yTop + longTickLength;
            } else {
                yTop = yTop + shortTickLength;
            }
            canvas.drawLine(x, centerY, x, yTop, tickPaint);
            // 5个刻度画一个时间
            if (i % 5 == 0) {
                int minute = durationSecond / 60;
                int second = durationSecond % 60;
                // Pads minute and second to two digits, so 130 s gives 02:10.
                String time = (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
                canvas.drawText(time, x, yTopOfTime, textPaint);
                durationSecond += 2;
            }
        }
    }

    /**
     * Scrolls the ruler so the time (ms) sits at the centre: one tick is 0.4 s.
     */
    public void setTime(long milliseconds) {
        // Multiplies before dividing, in long arithmetic, to keep precision. With tickSpacing 37
        // px, 2000 ms gives offsetX -185, which moves the fifth tick, labeled 00:02, to the
        // center.
        offsetX = (int) -(milliseconds * tickSpacing / 400);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
