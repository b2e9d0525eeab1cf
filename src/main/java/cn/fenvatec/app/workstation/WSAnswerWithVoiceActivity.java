package cn.fenvatec.app.workstation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

// 工作站 - 语音回答 Activity
public final class WSAnswerWithVoiceActivity extends BaseActivity<ActivityViewModel> {

    @Override
    public int giveStatusBarColor() {
        String manufacturer = Build.MANUFACTURER;
        int version = Build.VERSION.SDK_INT;
        // Transparent is returned unless the device is Xiaomi below N (API 24) or Meizu, OPPO or vivo
        // below M (API 23); those fall back to the base colour.
        if (!("xiaomi".equalsIgnoreCase(manufacturer) && version < Build.VERSION_CODES.N) &&
                !("meizu".equalsIgnoreCase(manufacturer) && version < Build.VERSION_CODES.M) &&
                !("oppo".equalsIgnoreCase(manufacturer) && version < Build.VERSION_CODES.M) &&
                !("vivo".equalsIgnoreCase(manufacturer) && version < Build.VERSION_CODES.M)) {
            return Color.TRANSPARENT;
        }
        return super.giveStatusBarColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String manufacturer = Build.MANUFACTURER;
        int version = Build.VERSION.SDK_INT;
        // OPPO below M (API 23) keeps the default window flags; every other device drops the
        // translucent bars.
        if (!("oppo".equalsIgnoreCase(manufacturer) && version < Build.VERSION_CODES.M)) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from M (API 23), so the layout and light-bar
            // flags are set only there.
            if (version >= Build.VERSION_CODES.M) {
                View mDecorView = window.getDecorView();
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
