/*
 * A FrameLayout used as the content holder: children added without layout params fill it in both
 * directions. Each constructor ends in the empty init hook.
 */
package cn.fenvatec.core;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 内容容器
 */
public final class ContentContext extends FrameLayout {
    public ContentContext(@NonNull Context context) {
        super(context);
        init();
    }

    public ContentContext(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentContext(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor so that shared setup has a single place.
     */
    private void init(){}

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
