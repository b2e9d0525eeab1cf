/*
 * Shows its first child at the largest size that fits inside the container with width divided by
 * height equal to aspectRatio, centred on both axes. onMeasure computes that size, measures the
 * child exactly to it and stores the placement in childBounds. onLayout only applies childBounds,
 * so it depends on a measure pass having run first. Any further children are neither measured nor
 * laid out.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

@SuppressWarnings("unused")
public class ShortVideoPreviewContainer extends BaseViewGroup {
    public View childView;
    public float aspectRatio = 16F / 9F; // 长宽比
    public int viewWidth, viewHeight; // 本容器的宽高
    public Rect childBounds;

    @Override
    public void onInit() {
        super.onInit();

        childBounds = new Rect();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (childView != null) {
            childView.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        childView = getChildCount() <= 0 ? null : getChildAt(0);
        // The container takes the full spec sizes, whatever their mode.
        int myWidth = viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = myWidth;
        // It fits by width first: 1080x1920 at 16/9 gives a height of 607 and a top of
        // (1920-607)/2=656. If that is too tall it fits by height instead: 1920x1000 gives
        // 1777x1000 at left 71.
        int childHeight = (int) (myWidth / aspectRatio);
        if (childHeight > myHeight) {
            childHeight = myHeight;
            childWidth = (int) (myHeight * aspectRatio);
        }
        if (childView != null) {
            childView.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        int childSetLeft = (viewWidth - childWidth) / 2;
        int childSetTop = (viewHeight - childHeight) / 2;

        childBounds.set(childSetLeft, childSetTop,
                childSetLeft + childWidth, childSetTop + childHeight);

        // 标记尺寸
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setAspectRatio(float ratio) {
        // Zero or negative ratios revert to 16/9; requestLayout is posted, so this can be called
        // from a non-UI thread.
        if (ratio <= 0F) ratio = 16F / 9F;
        aspectRatio = ratio;
        post(this::requestLayout);
    }

    public ShortVideoPreviewContainer(Context context) {
        super(context);
    }

    public ShortVideoPreviewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShortVideoPreviewContainer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
