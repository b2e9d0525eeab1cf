/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, leaving it to
 * children that scroll sideways. ACTION_DOWN records the start point and resets horizontalSwipe.
 * On ACTION_MOVE, once the horizontal distance exceeds both the touch slop and the vertical
 * distance, the gesture is marked horizontal. Every later move then returns false without reaching
 * the parent's logic, until UP or CANCEL ends the gesture.
 */
package cn.fenvatec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.fenvatec.common.R;

public class UISwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * The system's scaled touch slop, read once in each constructor.
     */
    public final int touchSlop;
    public float touchDownX;
    public float touchDownY;
    /**
     * True from the point a gesture is judged horizontal until that gesture ends.
     */
    public boolean horizontalSwipe;

    public UISwipeRefreshLayout(Context context) {
        super(context);
        setColorSchemeResources(R.color.colorAccent);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public UISwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.colorAccent);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction keeps the pointer index bits, so secondary-pointer actions fall into the
        // default branch and reach the parent unchanged.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchDownX = event.getX();
                // 初始化
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalSwipe) {
                    return false;
                }
                float moveY = event.getY();
                float moveX = event.getX();
                float disX = Math.abs(moveX - touchDownX);
                float disY = Math.abs(moveY - touchDownY);
                // For example, with a slop of 16, a move of dx 20 and dy 10 is horizontal. A move
                // of dx 20 and dy 25 stays with the refresh logic.
                if (disX > touchSlop && disX > disY) {
                    horizontalSwipe = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                horizontalSwipe = false;
                break;
            default:
                break;
        }

        // Gestures not judged horizontal keep the parent's pull-to-refresh interception.
        return super.onInterceptTouchEvent(event);
    }
}
