/*
 * Sizes a video child to match this container's shape. onMeasure stores the container's measured
 * width and height. onLayout, which runs after it, divides them and hands the ratio to a
 * UIVideoView child through setAspectRatio. The last ratio sent is cached, so layout passes at an
 * unchanged size make no further call.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalritec.core.ui.UIVideoView;

public class UIDoctorAuthVideoContainer extends RelativeLayout {
    public int measuredWidth;
    public int measuredHeight;
    /**
     * The ratio last passed to setAspectRatio; because it starts at 0, the first positive ratio is
     * always sent.
     */
    public float aspectRatio;

    public UIDoctorAuthVideoContainer(Context context) {
        super(context);
    }

    public UIDoctorAuthVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoctorAuthVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof UIVideoView) {
                if (measuredHeight > 0) {
                    // This is float division, so 1280 by 720 gives about 1.778; the height check
                    // above keeps the divisor non-zero.
                    float aspectRatio = measuredWidth / (measuredHeight * 1f);
                    if (aspectRatio != this.aspectRatio) {
                        this.aspectRatio = aspectRatio;
                        ((UIVideoView) child).setAspectRatio(aspectRatio);
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取综合尺寸
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
    }
}
