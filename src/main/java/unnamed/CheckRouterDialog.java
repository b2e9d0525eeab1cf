package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.R;

/**
 * The router check of the user centre (RouterUploader.checkRouterAsync): state 2 while checking,
 * then 1 when a router answered or 0 when none did. The state comes in the arguments ("State")
 * and later through setState.
 */
public class CheckRouterDialog extends UcTipBaseDialog {
    /**
     * Starts as checking (2) unless the arguments give a state.
     */
    public int state = 2;

    @Override
    protected void showTip(View view) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing State keeps the current value.
            state = args.getInt("State", state);
        }
        // Title and OK button only; showState sets the body text right after.
        UcTipDialog.show(this, view, getText(R.string.router_check_title), null, null, getText(R.string.router_check_ok), null);
        showState();
    }

    public void setState(int state) {
        this.state = state;
        showState();
    }

    /**
     * Before the view exists nothing changes; showTip shows the stored state later.
     */
    public final void showState() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView text = view.findViewById(R.id.tip_text);
        if (text != null) {
            // Any state other than 2 or 1 shows as no router found.
            text.setText(state == 2 ? R.string.router_check_checking
                    : state == 1 ? R.string.router_check_found : R.string.router_check_none);
        }
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) {
            // Spinner only while checking and OK only after it, so OK cannot close the dialog
            // mid-check.
            progress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
        View ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
    }
}
