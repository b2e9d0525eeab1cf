/*
 * A touch layer that turns horizontal drags into relative position changes for a listener. Each
 * move reports the x change since the previous event together with this view's measured width. The
 * end of a drag is reported once, and taps that never became drags fall through to the
 * superclass's handling.
 */
package cn.fenvatec.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalritec.core.ui.BaseViewGroup;

import unnamed.OnVideoPlayPositionTouchChangeListener;

public class UIVideoPlayPositionTouchView extends BaseViewGroup {

    public UIVideoPlayPositionTouchView(Context context) {
        super(context);
    }

    public UIVideoPlayPositionTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIVideoPlayPositionTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInit() {
        setClickable(true); // 消耗触摸事件
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
    }

    public float lastTouchX;
    /**
     * This is set once a single move step exceeds 6 px and stays set until the gesture ends.
     */
    public boolean isDragging;
    public int viewWidth;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.isDragging = false;
            this.lastTouchX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - lastTouchX;
            lastTouchX = event.getX();
            // The threshold applies to each step, not to the total. Moves from 100 to 104 to 112
            // give steps of 4 and 8, so dragging starts at the second step, which is reported as
            // 8, and the earlier 4 px are never reported.
            if (Math.abs(dx) > 6) isDragging = true;
            if (touchChangeListener != null && isDragging) {
                touchChangeListener.onPositionTouchChange(dx, viewWidth);
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (touchChangeListener != null && isDragging) {
                touchChangeListener.onPositionTouchEnd();
            }
            // A finished drag consumes the up event; otherwise the event goes to the superclass.
            boolean _isDragging = isDragging;
            isDragging = false;
            if (_isDragging) return true;
        }
        return super.onTouchEvent(event);
    }

    public OnVideoPlayPositionTouchChangeListener touchChangeListener;

    public void setOnVideoPlayPositionTouchChangeListener(OnVideoPlayPositionTouchChangeListener listener) {
        touchChangeListener = listener;
    }
}
