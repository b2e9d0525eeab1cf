package cn.fenvatec.app.main;

import android.content.Intent;
import android.os.Bundle;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.usercenter.UCPopPolicyActivity;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;
import unnamed.WelcomeRouter;

/**
 * The launcher: a first run opens the guide, a user who is not logged in the login screen, and a
 * logged-in user goes where the user status leads. The policy prompt shows over the next screen
 * until it is accepted.
 */
public class WelcomeActivity extends BaseActivity<ActivityViewModel> {
    public static void doNothing() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        SP sp = SP.getInstance();
        // Read before any routing call, so it reflects the state at launch.
        boolean showPolicy = sp.shouldShowPopPolicy();
        // The guide comes first; the login and status routing run only when the guide is not
        // shown.
        if (sp.consumeShowGuide()) {
            WelcomeRouter.openGuide(this);
        } else if (!sp.isLoggedIn()) {
            WelcomeRouter.openLogin(this);
        } else {
            WelcomeRouter.fetchOrRoute(this);
        }
        if (showPolicy) {
            // This starts after the route, so the policy screen sits on top of it.
            startActivity(new Intent(this, UCPopPolicyActivity.class));
        }
    }
}
