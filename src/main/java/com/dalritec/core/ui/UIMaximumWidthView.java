/*
 * Caps the width that a vertical LinearLayout measures at mMaxWidth pixels when that is positive,
 * by rewriting the width spec before LinearLayout measures its children.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that is never wider than its maximum width (setMaxWidth, in pixels;
 * 0 means no limit), so a message bubble wraps its text at that width.
 */
public class UIMaximumWidthView extends LinearLayout {
    /**
     * 0 or less means no cap.
     */
    private int mMaxWidth;

    public UIMaximumWidthView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public UIMaximumWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public UIMaximumWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setMaxWidth(int maxWidth) {
        if (mMaxWidth != maxWidth) {
            mMaxWidth = maxWidth;
            // Only a changed value starts a new layout pass.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxWidth > 0) {
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            // An unbounded or too-wide spec becomes the cap; EXACTLY stays exact and the others
            // become AT_MOST. Example: cap 600 with parent AT_MOST 1080 gives AT_MOST 600, while
            // parent EXACTLY 400 stays unchanged.
            if (mode == View.MeasureSpec.UNSPECIFIED || size > mMaxWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth,
                        mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
