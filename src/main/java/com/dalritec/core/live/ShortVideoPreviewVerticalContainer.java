/*
 * Centres its first child at the largest size that fits inside the container with width/height
 * equal to aspectRatio, defaulting to a portrait 9:16. onMeasure measures the child exactly to
 * that size and records its rectangle in childBounds, and onLayout then applies that rectangle. A
 * layout pass without a fresh measure reuses the bounds from the previous measure. Further
 * children are ignored.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

@SuppressWarnings("unused")
public class ShortVideoPreviewVerticalContainer extends BaseViewGroup {
    public View childView;
    public float aspectRatio = 9F / 16F; // 长宽比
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
        int myWidth = viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = myWidth;
        // Example: 1080x1920 gives 1080/0.5625=1920, an exact fit at 0,0. A 1080x1800 container is
        // too short, so the height becomes 1800 and the width (int)(1800*0.5625)=1012, at left
        // (1080-1012)/2=34.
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
        // Non-positive ratios fall back to 9/16; posting requestLayout lets this be called from a
        // non-UI thread.
        if (ratio <= 0F) ratio = 9F / 16F;
        aspectRatio = ratio;
        post(this::requestLayout);
    }

    public ShortVideoPreviewVerticalContainer(Context context) {
        super(context);
    }

    public ShortVideoPreviewVerticalContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShortVideoPreviewVerticalContainer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
