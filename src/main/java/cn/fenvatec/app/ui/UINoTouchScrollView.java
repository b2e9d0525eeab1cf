/*
 * A scroll container that ignores touch. It never takes gestures from its children and never
 * consumes one itself, so the user cannot drag it, while scrolling calls made from code still move
 * its content.
 */
package cn.fenvatec.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UINoTouchScrollView extends ScrollView {
    public UINoTouchScrollView(Context context) {
        super(context);
    }

    public UINoTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UINoTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false hands each unconsumed event back to the parent.
        return false;
    }
}
