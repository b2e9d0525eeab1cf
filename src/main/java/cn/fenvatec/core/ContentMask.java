/*
 * A full-size FrameLayout overlay that is clickable from construction, so touches that land on it
 * are consumed rather than reaching views beneath. Its own setClickable ignores every call, so
 * nothing can switch this off.
 */
package cn.fenvatec.core;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 蒙版布局
 * 始终保持可点击
 */
public final class ContentMask extends FrameLayout {

    public ContentMask(@NonNull Context context) {
        super(context);
        init();
    }

    public ContentMask(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentMask(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Calls super because the overridden setClickable in this class discards its argument.
        super.setClickable(true);
    }

    /**
     * 保持clickable为true，防止onTouch穿透
     */
    @Override
    public void setClickable(boolean clickable) {
    }

    /**
     * Children without explicit params are sized to match the mask in both width and height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
