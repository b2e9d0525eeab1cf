/*
 * Shows the same transparent, back-proof policy prompt as UCPopPolicyActivity, with its own
 * layout, UCPopPolicyBFragment as content, and a hook for code that runs after the user accepts.
 * The accept button reads the static callback and runs it once SP has recorded acceptance and the
 * activity has finished. Declining restarts the app and never runs the callback.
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

public class UCPopPolicyBActivity extends BaseActivity<ActivityViewModel> {
    /**
     * Static and shared by every instance; it must be set before the user accepts, and it stays in
     * place after running until something assigns it again.
     */
    public static Runnable callback = null;

    public static Runnable getCallback() {
        return callback;
    }

    @Override
    public void finish() {
        super.finish();
        // No animation on close, so the prompt vanishes at once.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));

            View view = findViewById(R.id.root);
            if (view != null) view.setBackgroundColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // semi-transparent black status bar
                window.setStatusBarColor(0x80000000);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = window.getDecorView().getSystemUiVisibility();
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                // Light status bar icons, so they stay readable over the dark bar set above.
                window.getDecorView().setSystemUiVisibility(vis);
            }
        }

        setContentView(R.layout.activity_pop_policy_b);
        setToolbarType(ToolbarType.HIDE);

        View cancelAction = findViewById(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // The callback is skipped on this path; only acceptance runs it.
                    YLApplication.restartApp();
                }
            });
        }
        View okAction = findViewById(R.id.ok_action);
        if (okAction != null) {
            okAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SP.getInstance().hidePopPolicy();
                    finish();
                    // Read through getCallback at tap time, so a value assigned after onCreate is
                    // still seen; when it is null, accepting only closes the prompt.
                    if (getCallback() != null) {
                        getCallback().run();
                    }
                }
            });
        }

        UCPopPolicyBFragment fragment = new UCPopPolicyBFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_container, fragment, "UCPopPolicyBFragment")
                .commit();
    }

    /**
     * Back is ignored, so only the two buttons close this prompt.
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
