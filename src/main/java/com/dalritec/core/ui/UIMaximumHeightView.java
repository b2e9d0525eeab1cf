package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame never taller than its maximum height (setMaxHeight, in pixels; 0 means no limit). A
 * current height set with setCurrentHeight makes it exactly that tall, within the maximum.
 */
public class UIMaximumHeightView extends FrameLayout {
    /**
     * 0 means no limit; a current height above it is cut down to it.
     */
    private int maxHeight;
    /**
     * 0 means the parent decides the height.
     */
    private int currentHeight;

    public UIMaximumHeightView(Context context) {
        super(context);
    }

    public UIMaximumHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMaximumHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    public void setCurrentHeight(int currentHeight) {
        if (this.currentHeight != currentHeight) {
            this.currentHeight = currentHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = currentHeight;
        // Example: current 900 with maximum 600 measures exactly 600.
        if (maxHeight > 0 && height > maxHeight) height = maxHeight;
        if (height > 0) {
            // A current height overrides whatever the parent offers.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else if (maxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Only a parent offer that is unbounded or above the maximum is narrowed. An exact
            // offer stays exact and anything else becomes at most the maximum. Example: AT_MOST
            // 800 with maximum 500 gives AT_MOST 500.
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
                        mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
