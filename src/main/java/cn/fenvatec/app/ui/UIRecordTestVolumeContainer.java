/*
 * Stacks up to four children vertically at full width inside the offered height, with the third
 * between two flexible gaps. onMeasure first measures each child at its natural height. It then
 * places the first below the top padding, splits the leftover height evenly between the second and
 * fourth, and re-measures every child to its final rectangle; onLayout places the children there.
 * When the first and third do not fit, the stack shifts up so the third ends on the bottom edge,
 * and both gaps shrink to zero. The reported size is always the offered size.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class UIRecordTestVolumeContainer extends BaseViewGroup {
    /**
     * Children are captured by index in onFinishInflate; later changes to the child list are not
     * picked up here.
     */
    public View firstChild;
    public View secondChild;
    public View thirdChild;
    public View fourthChild;
    /**
     * Rectangles are computed by onMeasure and applied by onLayout; an absent child's rectangle is
     * empty.
     */
    public Rect firstBounds = new Rect();
    public Rect secondBounds = new Rect();
    public Rect thirdBounds = new Rect();
    public Rect fourthBounds = new Rect();

    public UIRecordTestVolumeContainer(Context context) {
        super(context);
    }

    public UIRecordTestVolumeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecordTestVolumeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        secondChild = getChildCount() > 1 ? getChildAt(1) : null;
        thirdChild = getChildCount() > 2 ? getChildAt(2) : null;
        fourthChild = getChildCount() > 3 ? getChildAt(3) : null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (firstChild != null) {
            // Uses the rectangles from the last onMeasure; the arguments describing this view's
            // own position are not used.
            firstChild.layout(firstBounds.left, firstBounds.top, firstBounds.right, firstBounds.bottom);
        }
        if (secondChild != null) {
            secondChild.layout(secondBounds.left, secondBounds.top, secondBounds.right, secondBounds.bottom);
        }
        if (thirdChild != null) {
            thirdChild.layout(thirdBounds.left, thirdBounds.top, thirdBounds.right, thirdBounds.bottom);
        }
        if (fourthChild != null) {
            fourthChild.layout(fourthBounds.left, fourthBounds.top, fourthBounds.right, fourthBounds.bottom);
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
            // First pass: exact full width and a height capped at the offered height, to learn
            // each child's natural height. Only the widths of the second and fourth children are
            // used afterwards.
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
        if (fourthChild == null) {
            fourthBounds.setEmpty();
        } else {
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            fourthChild.measure(widthMeasureSpec2, heightMeasureSpec2);
            fourthBounds.set(0, 0, fourthChild.getMeasuredWidth(), fourthChild.getMeasuredHeight());
        }

        // Only the top padding takes part in placement; the children start at x 0, and the bottom
        // padding is not subtracted.
        int paddingTop = getPaddingTop();
        // This is the height left for the two gaps: 1000 offered, padding 40, first 200 and third
        // 300 leaves 460.
        int remainHeight = totalHeightWithPadding - paddingTop - firstBounds.height() - thirdBounds.height();
        if (remainHeight >= 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            firstBounds.set(0, paddingTop, firstBounds.width(), paddingTop + firstBounds.height());
            // In that example each gap gets 230, so the first spans 40 to 240, the second 240 to
            // 470, the third 470 to 770 and the fourth 770 to 1000. Integer halving drops a pixel
            // when the remainder is odd: 461 gives 230 twice.
            secondBounds.set(0, firstBounds.bottom, secondBounds.width(), firstBounds.bottom + remainHeight / 2);
            thirdBounds.set(0, secondBounds.bottom, thirdBounds.width(), secondBounds.bottom + thirdBounds.height());
            fourthBounds.set(0, thirdBounds.bottom, fourthBounds.width(), thirdBounds.bottom + remainHeight / 2);
        } else {
            // On overflow the first child is offset by this value, which is negative, and starts
            // above the top edge by the amount of overflow. The top padding itself is kept, so
            // later passes still read the original getPaddingTop().
            int paddingTop2 = totalHeightWithPadding - firstBounds.height() - thirdBounds.height();
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
            // With 400 offered, a first of 200 and a third of 300, the offset is -100, so the
            // first spans -100 to 100 and the third 100 to 400. The third's bottom always equals
            // the offered height in this branch.
            firstBounds.set(0, paddingTop2, firstBounds.width(), paddingTop2 + firstBounds.height());
            // Both gaps collapse to zero height, one at the first child's bottom and one at the
            // third's bottom.
            secondBounds.set(0, firstBounds.bottom, secondBounds.width(), firstBounds.bottom);
            thirdBounds.set(0, secondBounds.bottom, thirdBounds.width(), secondBounds.bottom + thirdBounds.height());
            fourthBounds.set(0, thirdBounds.bottom, fourthBounds.width(), thirdBounds.bottom);
        }

        // resize
        if (firstChild != null) {
            // Second pass: each child is fixed at exactly its rectangle's size, so a collapsed gap
            // is measured at zero height.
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
        if (fourthChild != null) {
            fourthChild.measure(
                    MeasureSpec.makeMeasureSpec(fourthBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fourthBounds.height(), MeasureSpec.EXACTLY));
        }

        // The reported size is the offered size even when the content overflows it.
        setMeasuredDimension(maxWidth, maxHeight);
    }
}
