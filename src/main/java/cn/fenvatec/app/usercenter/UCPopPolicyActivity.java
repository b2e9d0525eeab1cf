/*
 * Shows the policy prompt as a transparent activity that hosts UCPopPolicyFragment in its web
 * container and offers two buttons. Accepting records through SP that the prompt should be hidden,
 * then closes the activity. Declining closes it and restarts the app through YLApplication. Back
 * presses are ignored, and closing runs without a transition animation.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public class UCPopPolicyActivity extends BaseActivity<ActivityViewModel> {
    @Override
    public void finish() {
        super.finish();
        // Zero for both animations, so the overlay disappears at once instead of animating out.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // The toolbar and, if found, the root view are made transparent so what lies behind
            // the activity shows around the policy content.
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));

            View view = findViewById(R.id.root);
            if (view != null) view.setBackgroundColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // semi-transparent black status bar
                window.setStatusBarColor(0x80000000);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = window.getDecorView().getSystemUiVisibility();
                // Clearing the light-status-bar flag draws the status bar icons light, so they
                // stay readable on the dark bar set above.
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(vis);
            }
        }

        setContentView(R.layout.activity_pop_policy);
        setToolbarType(ToolbarType.HIDE);

        View cancelAction = findViewById(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes before the restart; nothing is saved, so the prompt is not marked
                    // hidden on this path.
                    finish();
                    YLApplication.restartApp();
                }
            });
        }
        View okAction = findViewById(R.id.ok_action);
        if (okAction != null) {
            okAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records acceptance before closing; this is the only stored state the
                    // activity changes.
                    SP.getInstance().hidePopPolicy();
                    finish();
                }
            });
        }

        UCPopPolicyFragment fragment = new UCPopPolicyFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_container, fragment, "PopPolicyFragment")
                .commit();
    }

    /**
     * Back is swallowed so the prompt can only be left through the two buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public boolean checkSldeable() {
        return false;
    }

    @Override
    public int giveWindowColor() {
        return Color.TRANSPARENT;
    }
}
