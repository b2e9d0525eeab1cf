/*
 * Shows a web page full screen in a see-through window. The toolbar, root view and window color
 * are made transparent, the status bar is tinted, and the URL from the "UserPolicyActivity.url"
 * extra is handed to UCUserPolicyFragment. The back key is disabled, so the close button is the
 * exit shown here. It runs the base back handling after a short delay, and finishing plays no
 * transition.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public class UCUserPolicyActivity extends BaseActivity<ActivityViewModel> {

    /**
     * Static entry the delayed close runnable uses to reach super.onBackPressed, since this class
     * overrides onBackPressed to do nothing.
     */
    public static void callBackPressed(UCUserPolicyActivity a) {
        a.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // 修改toolbar为全透明
            setToolbarBackground(new ColorDrawable(0));
            View root = findViewById(R.id.root);
            if (root != null) {
                root.setBackgroundColor(0);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Integer.MIN_VALUE is 0x80000000, which as an ARGB color is black at alpha 0x80.
                window.setStatusBarColor(Integer.MIN_VALUE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int sysUiVisibility = decor.getSystemUiVisibility();
                // Clearing this flag keeps the status bar icons light against the dark tint.
                sysUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(sysUiVisibility);
            }
        }

        setContentView(R.layout.activity_user_policy);
        setToolbarType(ToolbarType.HIDE);

        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Waits 80 ms after the tap before running the base back handling.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callBackPressed(UCUserPolicyActivity.this);
                        }
                    }, 80);
                }
            });
        }

        // 装载网页
        Bundle webPageArg = new Bundle();
        // A missing extra forwards null as the URL.
        webPageArg.putString("BaseWebFragment.LoadUrl", getIntent().getStringExtra("UserPolicyActivity.url"));
        Fragment fragment = new UCUserPolicyFragment();
        fragment.setArguments(webPageArg);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.web_container, fragment, "UserPolicyFragment")
                .commit();
    }

    @Override
    public boolean checkSldeable() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽后退键
    }

    @Override
    public int giveWindowColor() {
        // 0 is fully transparent in ARGB, matching the transparent toolbar and root view.
        return 0;
    }
}
