/*
 * Shows a help panel whose call, callback and message actions each report to an optional
 * ActionClickListener and then close the fragment with finish(); cancel only closes it. The host
 * sets the listener with setOnActionClickListener and may pass a boolean under "flag" in the
 * arguments to reveal the tips text. Each action view is looked up by id and wired only if it is
 * present.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class WSHelpContentFragment extends BaseFragment<ActivityViewModel> {
    public boolean showTips;
    public ActionClickListener listener;

    public WSHelpContentFragment() {
        super();
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_help_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here in onViewCreated, so showTips can only be set from outside
        // before the view is created. Without arguments it keeps its current value, which is false
        // by default.
        Bundle args = getArguments();
        if (args != null) {
            showTips = args.getBoolean("flag");
        }

        View v;
        TextView tips = findView(R.id.tv_tips);
        // This only ever shows the tips. When the flag is false, the view keeps whatever
        // visibility its layout gives it.
        if (showTips) {
            tips.setVisibility(View.VISIBLE);
        }
        TextView call = findView(R.id.call);
        if (call != null) {
            call.setText(formatResString(R.string.ws_help_call, "4001234567"));
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and finish() runs whether or not one is set.
                    if (listener != null) listener.onCall();
                    finish();
                }
            });
        }
        v = findView(R.id.callback);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCallback();
                    finish();
                }
            });
        }
        v = findView(R.id.message);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onMessage();
                    finish();
                }
            });
        }
        v = findView(R.id.cancel);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setOnActionClickListener(@Nullable ActionClickListener l) {
        listener = l;
    }

    public interface ActionClickListener {
        public void onCall();
        public void onCallback();
        public void onMessage();
    }
}
