package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * The router check of the user centre (RouterUploader.checkRouterAsync): state 2 while checking,
 * then 1 when a router answered or 0 when none did. The state comes in the arguments ("State")
 * and later through setState.
 */
public class CheckRouterDialog extends BaseDialog {
    public int state = 2;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_uc_tip, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContainerBackgroundColor(Color.TRANSPARENT);
        Bundle args = getArguments();
        if (args != null) {
            state = args.getInt("State", state);
        }
        TextView title = view.findViewById(R.id.tip_title);
        if (title != null) {
            title.setText(R.string.router_check_title);
        }
        View cancel = view.findViewById(R.id.tip_cancel);
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        TextView ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setText(R.string.router_check_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
        showState();
    }

    public void setState(int state) {
        this.state = state;
        showState();
    }

    public final void showState() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView text = view.findViewById(R.id.tip_text);
        if (text != null) {
            text.setText(state == 2 ? R.string.router_check_checking
                    : state == 1 ? R.string.router_check_found : R.string.router_check_none);
        }
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) {
            progress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
        View ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
    }
}
