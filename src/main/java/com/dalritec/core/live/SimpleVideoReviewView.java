/*
 * GLSurfaceView that copies its measured width and height into public fields after every measure
 * pass and returns them through getViewWidth and getViewHeight; both read 0 until the first
 * measure.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class SimpleVideoReviewView extends GLSurfaceView {
    public int measuredWidth, measuredHeight;

    public SimpleVideoReviewView(Context context) {
        super(context);
    }

    public int getViewHeight() {
        return measuredHeight;
    }

    public int getViewWidth() {
        return measuredWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are read after super.onMeasure, so they hold the size decided in this pass.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    public SimpleVideoReviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
