/*
 * Lays out two children on one row: the first inflated child on the left and the second, a tip,
 * right after it, both sized no larger than the container. onMeasure works out both rectangles and
 * onLayout only applies them, so positions come from the last measure pass. Children are picked by
 * index once inflation finishes, so views added later are never placed.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class UICategoryTipContainer extends BaseViewGroup {
    public View mainView;
    public Rect mainRect = new Rect();

    public View tipView;
    public Rect tipRect = new Rect();

    public UICategoryTipContainer(Context context) {
        super(context);
    }

    public UICategoryTipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICategoryTipContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Assigned only here; with fewer than two children the missing view stays null and is
        // skipped in measure and layout.
        if (getChildCount() > 0) mainView = getChildAt(0);
        if (getChildCount() > 1) tipView = getChildAt(1);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // An empty rect means measuring skipped this view or it is GONE, so it is not laid out.
        if (mainView != null && mainView.getVisibility() != View.GONE && !mainRect.isEmpty()) {
            mainView.layout(mainRect.left, mainRect.top, mainRect.right, mainRect.bottom);
        }
        if (tipView != null && tipView.getVisibility() != View.GONE && !tipRect.isEmpty()) {
            tipView.layout(tipRect.left, tipRect.top, tipRect.right, tipRect.bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, whatever their mode, so the container always reports the
        // full offered size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (tipView != null && tipView.getVisibility() != View.GONE) {
            tipView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            int tmw = tipView.getMeasuredWidth();
            int tmh = tipView.getMeasuredHeight();
            // The tip starts at the right edge, centred vertically: for a 300x40 container and a
            // 60x20 tip, tipRect is (240,10,300,30).
            int ll = width - tmw;
            int tt = (height - tmh) / 2;
            tipRect.set(ll, tt, ll + tmw, tt + tmh);
        } else {
            tipRect.setEmpty();
        }
        if (mainView != null && mainView.getVisibility() != View.GONE) {
            mainView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            int mmw = mainView.getMeasuredWidth();
            int mmh = mainView.getMeasuredHeight();
            int tt = (height - mmh) / 2;
            // If the main view fits beside the tip, the tip moves to just after it and takes the
            // main view's top: a 150x30 main gives mainRect (0,5,150,35) and tipRect
            // (150,5,210,25). An empty tipRect stays empty after the move.
            if (mmw <= (width - tipRect.width())) {
                mainRect.set(0, tt, mmw, tt + mmh);
                tipRect.offsetTo(mainRect.right, mainRect.top);
            } else {
                // Too wide: the main view is measured again at exactly the space the tip leaves,
                // for example 240, and the tip stays at the right edge.
                mmw = width - tipRect.width();
                mainView.measure(
                        MeasureSpec.makeMeasureSpec(mmw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mmh, MeasureSpec.EXACTLY)
                );
                mainRect.set(0, tt, mmw, tt + mmh);
            }
        } else {
            mainRect.setEmpty();
        }
        setMeasuredDimension(width, height);
    }
}
