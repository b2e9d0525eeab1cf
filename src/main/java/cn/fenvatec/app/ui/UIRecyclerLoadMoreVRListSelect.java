/*
 * A list footer that reacts as it is pulled up. After inflation it looks up its tagged progress
 * and text views inside its first child. As the pull distance changes, it switches the text
 * between a pull prompt and a release prompt. Once loading has started, it shows the progress view
 * and the in-progress text instead.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalritec.core.ui.UIRecyclerLoadMoreView;

public class UIRecyclerLoadMoreVRListSelect extends UIRecyclerLoadMoreView {
    public UIRecyclerLoadMoreVRListSelect(Context context) {
        super(context);
    }

    public UIRecyclerLoadMoreVRListSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRecyclerLoadMoreVRListSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            if (contentView != null) {
                // Views are found by tag; a missing one stays null and every later update skips
                // it.
                progressView = contentView.findViewWithTag("progress");
                if (progressView != null) progressView.setVisibility(GONE);
                // The view tagged text must be a TextView, or this cast throws.
                TextView ft = (TextView) contentView.findViewWithTag("text");
                textView = ft;
                if (textView != null) {
                    textView.setText("上拉换一批题");
                    textView.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLoadMoreStart() {
        loading = true;
        if (progressView != null) progressView.setVisibility(VISIBLE);
        if (textView != null) textView.setText("正在换题中...");
    }

    @Override
    public void onPullDistanceChange(int distance, int limit) {
        if (!loading) {
            if (progressView != null) progressView.setVisibility(GONE);
            if (textView != null) {
                // The release prompt shows from the limit onward: with a limit of 100, a distance
                // of 99 still shows the pull prompt and 100 shows the release prompt.
                if (distance < limit)
                    textView.setText("上拉换一批题");
                else
                    textView.setText("松开立即换一批题");
            }
        } else {
            if (progressView != null) progressView.setVisibility(VISIBLE);
            if (textView != null) {
                textView.setText("正在换题中...");
            }
        }
    }
}
