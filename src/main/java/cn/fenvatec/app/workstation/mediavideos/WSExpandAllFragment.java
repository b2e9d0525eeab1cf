package cn.fenvatec.app.workstation.mediavideos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

/**
 * 展开全部：shows the whole of a long text (argument "text", e.g. every reason a video was sent
 * back) over the list; a tap closes it.
 */
public class WSExpandAllFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(inflater.getContext());
        int pad = dp2px(16);
        text.setPadding(pad, pad, pad, pad);
        // In sp, the unit of the one-argument setTextSize.
        text.setTextSize(15);
        text.setLineSpacing(0, 1.3f);
        Bundle args = getArguments();
        // With no arguments or no "text" the page is empty rather than failing.
        text.setText(args == null ? "" : args.getString("text", ""));
        // Only the text view listens. The scroll view wraps it to its height, so with short text a
        // tap below it does nothing.
        text.setOnClickListener(v -> finish());
        scroll.addView(text);
        return scroll;
    }
}
