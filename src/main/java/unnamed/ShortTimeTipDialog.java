/*
 * A dialog fragment with close and OK buttons and one line of text. Both buttons dismiss it, and
 * OK then runs the action set through setOnConfirmListener, if there is one. A non-empty "Message"
 * argument is shown as plain text. Otherwise the "Time" argument is wrapped in a coloured font
 * tag, passed to formatString with a string resource, and rendered through Html.fromHtml.
 */
package unnamed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.fenvatec.app.R;

/**
 * 时长过短提示弹框.
 */
public class ShortTimeTipDialog extends BaseDialogFragment {


    public Runnable okAction;

    public void setOnConfirmListener(Runnable okAction) {
        this.okAction = okAction;
    }

    @Override
    public void dismiss() {
        // Routed to dismissAllowingStateLoss, so closing after the host has saved its state does
        // not throw.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View view1 = view.findViewById(R.id.close);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        View view2 = view.findViewById(R.id.ok);
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before okAction runs, so the action runs while the
                    // dialog is already closing.
                    dismiss();
                    if (okAction != null) {
                        okAction.run();
                    }
                }
            });
        }
        Bundle bundle = getArguments();
        // Missing arguments and a missing key both give "", which selects the Time branch.
        String tip = bundle == null ? "" : bundle.getString("Message", "");
        if (TextUtils.isEmpty(tip)) {
            // If Time is also missing, an empty string goes inside the font tag, so only the
            // resource text shows.
            String time = bundle == null ? "" : bundle.getString("Time", "");
            TextView textView = (TextView) view.findViewById(androidx.core.R.id.text);
            if (textView != null) {
                // Html.fromHtml turns the font tag into coloured text. For example, a Time of 3s
                // becomes <font color='#fc983c'>3s</font> before formatting.
                textView.setText(Html.fromHtml(formatString(R.string.video_record_list_str_30, "<font color='#fc983c'>" + time + "</font>")));
            }
        } else {
            TextView textView = view.findViewById(androidx.core.R.id.text);
            if (textView != null) {
                // Set as plain text, so any markup in the message shows literally.
                textView.setText(tip);
            }
        }
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        // The layout wraps its content in both directions instead of filling the window.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_vr_short_time_tip, parent, false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
