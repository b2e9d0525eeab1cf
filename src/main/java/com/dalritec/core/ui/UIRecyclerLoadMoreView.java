package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The footer of a list that loads more when pulled past its end. Its first child holds the views
 * tagged "progress" and "text"; subclasses say what they show as the pull grows and while loading.
 */
public class UIRecyclerLoadMoreView extends FrameLayout {
    /**
     * Stays null when the footer was inflated without children.
     */
    public View contentView;
    /**
     * Null when no child is tagged "progress".
     */
    public View progressView;
    public TextView textView;
    public boolean loading;

    public UIRecyclerLoadMoreView(Context context) {
        super(context);
    }

    public UIRecyclerLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecyclerLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            progressView = contentView.findViewWithTag("progress");
            View text = contentView.findViewWithTag("text");
            // A "text" tag on a view that is not a TextView leaves textView null.
            textView = text instanceof TextView ? (TextView) text : null;
        }
    }

    /** Loading has started: the progress shows. */
    public void onLoadMoreStart() {
        loading = true;
        // The null check lets a layout leave out the progress view.
        if (progressView != null) progressView.setVisibility(VISIBLE);
    }

    /** Loading has ended: the progress hides. */
    public void onLoadMoreFinish() {
        loading = false;
        if (progressView != null) progressView.setVisibility(GONE);
    }

    /** The list is pulled distance pixels past its end; limit is the distance that loads. */
    public void onPullDistanceChange(int distance, int limit) {
    }
}
