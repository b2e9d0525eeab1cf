/*
 * Full-screen activity whose toolbar, root view and status bar are transparent, with dark status
 * bar icons and no exit animation. All window changes run after super.onCreate. A null window
 * skips them all, and a missing root view skips only its own background.
 */
package cn.fenvatec.app.media;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public class RecordTestVolumeActivity extends BaseActivity<ActivityViewModel> {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            setToolbarBackground(new ColorDrawable(Color.TRANSPARENT));
            View root_view = findViewById(R.id.root);
            if (root_view != null) root_view.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusBarColor = Color.TRANSPARENT;
                window.setStatusBarColor(statusBarColor);
            }
            // The translucent flags must be cleared for the transparent status bar colour set
            // above to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The existing visibility flags are kept, then the light-status-bar and
                // layout-fullscreen flags are added, so content draws behind the status bar under
                // dark icons.
                int ui = window.getDecorView().getSystemUiVisibility();
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(ui);
            }
        }
    }

    @Override
    public boolean checkSldeable() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish with zero animation resources, so the activity closes
        // without an exit transition.
        overridePendingTransition(0, 0);
    }
}
