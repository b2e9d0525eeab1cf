/*
 * An EditText that can scroll its own text while sitting inside a scrolling parent. It does this
 * by controlling whether the parent may intercept the touch gesture. onTouchEvent claims the
 * gesture on down, decides again on every move using canScroll, and releases it on up. Every event
 * is still passed to the normal EditText handling.
 */
package cn.fenvatec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class PLEditText extends EditText {

    public PLEditText(Context context) {
        super(context);
    }

    public PLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // The range is the laid-out text height minus the visible text area, which is the view
        // height less the top and bottom compound padding. For example, 800px of text in a 300px
        // view with 20px padding on each side gives 800-260=540. getLayout() must already exist,
        // so this only works after layout.
        int scrollRange = editText.getLayout().getHeight() -
                (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // Text that exactly fills the visible area has nothing to scroll.
        if (scrollRange == 0) {
            return false;
        }
        // This is true when the text is scrolled down at all, or when it has not reached the
        // bottom. With a range of 540 and scrollY 0, the result is true because 0 < 539.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the gesture on down makes the following move events reach this view
                // before the parent can take them.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move checks again. When the text cannot scroll, the parent is allowed to
                // take over the drag.
                if (canScroll(this)) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing on up lets the parent intercept normally again on the next gesture.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The normal EditText touch handling, such as cursor placement, selection and scrolling,
        // runs for every event.
        return super.onTouchEvent(event);
    }
}
