/*
 * Stacks up to three children vertically at full width. onMeasure measures the first and third at
 * their natural heights, gives the second whatever height is left, and stores each rectangle.
 * onLayout then places the children at those rectangles and, while canNotify holds, tells the
 * listener. canNotify starts true and is cleared by the first measure pass in which the children
 * fit.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class UIRecordContainer extends BaseViewGroup {
    public View firstChild;
    public View secondChild;
    public View thirdChild;
    /**
     * Rectangles are filled in by onMeasure and used by onLayout, in this view's own coordinates;
     * an absent child gets an empty rectangle.
     */
    public Rect firstBounds = new Rect();
    public Rect secondBounds = new Rect();
    public Rect thirdBounds = new Rect();

    public OnChildrenPositionChangeListener positionChangeListener;
    public boolean canNotify = true;

    public UIRecordContainer(Context context) {
        super(context);
    }

    public UIRecordContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecordContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Positions beyond the child count become null, and every later step skips a null child.
        firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        secondChild = getChildCount() > 1 ? getChildAt(1) : null;
        thirdChild = getChildCount() > 2 ? getChildAt(2) : null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (firstChild != null) {
            // Positions come from the bounds computed in the last onMeasure, not from the
            // arguments passed here.
            firstChild.layout(firstBounds.left, firstBounds.top, firstBounds.right, firstBounds.bottom);
        }
        if (secondChild != null) {
            secondChild.layout(secondBounds.left, secondBounds.top, secondBounds.right, secondBounds.bottom);
        }
        if (thirdChild != null) {
            thirdChild.layout(thirdBounds.left, thirdBounds.top, thirdBounds.right, thirdBounds.bottom);
        }

        // This fires after the children are placed.
        if (canNotify && positionChangeListener != null) {
            positionChangeListener.onPositionChanged();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int totalHeightWithPadding = maxHeight;

        // measure
        if (firstChild == null) {
            firstBounds.setEmpty();
        } else {
            // First pass: exact full width and a height capped at the available height, to learn
            // the child's natural height.
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            firstChild.measure(widthMeasureSpec2, heightMeasureSpec2);
            firstBounds.set(0, 0, firstChild.getMeasuredWidth(), firstChild.getMeasuredHeight());
        }
        if (secondChild == null) {
            secondBounds.setEmpty();
        } else {
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            // Only the width of this measurement is used later; the middle child's height comes
            // from what is left over.
            secondChild.measure(widthMeasureSpec2, heightMeasureSpec2);
            secondBounds.set(0, 0, secondChild.getMeasuredWidth(), secondChild.getMeasuredHeight());
        }
        if (thirdChild == null) {
            thirdBounds.setEmpty();
        } else {
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            thirdChild.measure(widthMeasureSpec2, heightMeasureSpec2);
            thirdBounds.set(0, 0, thirdChild.getMeasuredWidth(), thirdChild.getMeasuredHeight());
        }

        // notifying stays enabled only while the children overflow the available height
        boolean notify = false;
        // This is the space left for the middle child: 1000 available with a 200 first and a 300
        // third leaves 500.
        int remainHeight = totalHeightWithPadding - firstBounds.height() - thirdBounds.height();
        if (remainHeight >= 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            firstBounds.set(0, 0, firstBounds.width(), firstBounds.height());
            // Fit case: in that example the middle child spans 200 to 700 and the third 700 to
            // 1000, so the stack fills exactly the available height.
            secondBounds.set(0, firstBounds.bottom, secondBounds.width(), firstBounds.bottom + remainHeight);
            thirdBounds.set(0, secondBounds.bottom, thirdBounds.width(), secondBounds.bottom + thirdBounds.height());
        } else {
            firstBounds.set(0, 0, firstBounds.width(), firstBounds.height());
            // Overflow case: the middle child collapses to zero height at the first child's
            // bottom; with 400 available, the third spans 200 to 500.
            secondBounds.set(0, firstBounds.bottom, secondBounds.width(), firstBounds.bottom);
            thirdBounds.set(0, secondBounds.bottom, thirdBounds.width(), secondBounds.bottom + thirdBounds.height());
            notify = true;
        }

        // resize
        if (firstChild != null) {
            // Second pass: each child is re-measured at exactly its computed size, so its measured
            // size agrees with the bounds used in onLayout.
            firstChild.measure(
                    MeasureSpec.makeMeasureSpec(firstBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(firstBounds.height(), MeasureSpec.EXACTLY));
        }
        if (secondChild != null) {
            secondChild.measure(
                    MeasureSpec.makeMeasureSpec(secondBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(secondBounds.height(), MeasureSpec.EXACTLY));
        }
        if (thirdChild != null) {
            thirdChild.measure(
                    MeasureSpec.makeMeasureSpec(thirdBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(thirdBounds.height(), MeasureSpec.EXACTLY));
        }

        // Reports the stacked height, which exceeds the available height in the overflow case (500
        // in the example).
        setMeasuredDimension(maxWidth, firstBounds.height() + secondBounds.height() + thirdBounds.height());

        // This latches to false: one fitting pass turns notification off until something outside
        // this class sets the field back.
        canNotify = canNotify && notify;
    }

    public interface OnChildrenPositionChangeListener {
        void onPositionChanged();
    }

    public void setOnChildrenPositionChangeListener(OnChildrenPositionChangeListener listener) {
        positionChangeListener = listener;
    }
}
