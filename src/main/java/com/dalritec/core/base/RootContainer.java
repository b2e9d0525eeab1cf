/*
 * Each of the three constructors passes its arguments to FrameLayout and then runs init, and
 * children added without params get width and height that match the parent.
 */
package com.dalritec.core.base;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout whose children fill it unless they give their own layout params.
 */
public final class RootContainer extends FrameLayout {

    public RootContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public RootContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RootContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs last in every constructor, after FrameLayout has finished its own setup; its body is
     * empty.
     */
    private void init() {
    }

    /**
     * ViewGroup.addView calls this when a child is added without layout params of its own.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }
}
