/*
 * Places a main view and a title view side by side. The first child goes on the left and the
 * second on its right, each sized within the container. onMeasure stores both rectangles, and
 * onLayout then uses them as they are. Children are bound by position when inflation ends.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.ui.BaseViewGroup;

public class UIConsTitleContainer extends BaseViewGroup {
    public View mainView;
    public Rect mainRect = new Rect();

    public View titleView;
    public Rect titleRect = new Rect();

    public UIConsTitleContainer(Context context) {
        super(context);
    }

    public UIConsTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIConsTitleContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Children beyond the second are ignored; a missing child stays null.
        if (getChildCount() > 0) mainView = getChildAt(0);
        if (getChildCount() > 1) titleView = getChildAt(1);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Empty rects come from setEmpty in onMeasure, so GONE or absent views are not placed.
        if (mainView != null && mainView.getVisibility() != View.GONE && !mainRect.isEmpty()) {
            mainView.layout(mainRect.left, mainRect.top, mainRect.right, mainRect.bottom);
        }
        if (titleView != null && titleView.getVisibility() != View.GONE && !titleRect.isEmpty()) {
            titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure modes are ignored, so even with wrap_content the container takes the whole
        // offered width and height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (titleView != null && titleView.getVisibility() != View.GONE) {
            titleView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            int tmw = titleView.getMeasuredWidth();
            int tmh = titleView.getMeasuredHeight();
            // First guess: the title sits against the right edge, centred vertically; in a 200x50
            // container a 40x10 title gets (160,20,200,30).
            int ll = width - tmw;
            int tt = (height - tmh) / 2;
            titleRect.set(ll, tt, ll + tmw, tt + tmh);
        } else {
            titleRect.setEmpty();
        }
        if (mainView != null && mainView.getVisibility() != View.GONE) {
            mainView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            );
            int mmw = mainView.getMeasuredWidth();
            int mmh = mainView.getMeasuredHeight();
            int tt = (height - mmh) / 2;
            // When the main view fits in the remaining width, the title follows it directly and
            // aligns to its top rather than its centre: a 100x20 main at (0,15,100,35) puts the
            // title at (100,15,140,25).
            if (mmw <= (width - titleRect.width())) {
                mainRect.set(0, tt, mmw, tt + mmh);
                titleRect.offsetTo(mainRect.right, mainRect.top);
            } else {
                // Otherwise the main view is squeezed to exactly the leftover width, 160 in the
                // example, keeping its measured height, and the title keeps its right-edge
                // position.
                mmw = width - titleRect.width();
                mainView.measure(
                        MeasureSpec.makeMeasureSpec(mmw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mmh, MeasureSpec.EXACTLY)
                );
                mainRect.set(0, tt, mmw, tt + mmh);
            }
        } else {
            mainRect.setEmpty();
        }
        // Reports the full offered size, whatever the children measured.
        setMeasuredDimension(width, height);
    }
}
