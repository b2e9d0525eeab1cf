/*
 * Base for the SDK's screens. It wraps the base context through LocaleUtil so the chosen language
 * applies, clears the stored user PIN in GlobalValue on each create and closes the shared loading
 * dialog on stop. Subclasses supply getHeaderLayoutId: initHeader inflates that layout into the
 * header container, or when it is 0 styles the existing header from the global ActionbarBean. In
 * both cases it then matches the status bar to the header's colour. Helpers resolve views and
 * strings by resource name through ResUtil.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.LocaleUtil;

/**
 * Activity基类
 */
public abstract class BaseYwxActivity extends Activity {

    private String className = getClass().getSimpleName();
    /**
     * Holds the last toast so showToast can cancel it before showing the next one.
     */
    public Toast toast;
    public String defaultTitleColor = "#333333";

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource the screen loads uses the language set through
        // LocaleUtil.
        super.attachBaseContext(LocaleUtil.wrapContext(newBase));
    }

    /**
     * 状态栏颜色和标题栏颜色保持一致
     */
    public void syncStatusBarColor(View headerView) {
        // Only a plain colour background is mirrored; other drawable types leave the status bar
        // unchanged.
        Drawable drawable = headerView.getBackground();
        if (drawable instanceof ColorDrawable) {
            setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the shared loading dialog whenever any SDK screen stops.
        DialogUtils.closeLoading();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 退出此Activity
     */
    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getClass().getSimpleName();
        // Clears any held PIN each time an SDK screen is created.
        GlobalValue.getInstance().setUserPin(null);
    }

    //关闭软键盘
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((this.getCurrentFocus() != null) && (this.getCurrentFocus().getWindowToken() != null) && imm != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        // 仅在Android 6.0及以上设置
        Window window = getWindow();
        // Window.setStatusBarColor exists from API 21, but the light-status-bar flag needs API 23,
        // so both are applied together from M onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(color);
            // Only exact Color.WHITE (0xFFFFFFFF) gets dark icons; a near-white such as 0xFFFEFEFE
            // is reset to the default light icons.
            if (color == Color.WHITE) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goBack(null);
        }
        // Returns true for every item, so all menu events are treated as consumed here.
        return true;
    }

    public void initHeader() {
        View header = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = getHeaderLayoutId();
        // 0 means no custom header layout; the header already in the content view is used instead.
        if (layoutId != 0) {
            header = inflater.inflate(layoutId, null);
        }
        if (header != null) {
            // If the container is missing, the inflated header is not attached, but it still
            // drives the status bar colour.
            LinearLayout container = (LinearLayout) findViewById(getIdByName("mo_ywx_module_id_header_contain_layout"));
            if (container != null) {
                container.removeAllViews();
                container.addView(header);
            }
        } else {
            // ActionbarBean styling applies only on this branch; custom header layouts are never
            // restyled.
            header = findViewById(getHeaderContainerId());
            ActionbarBean actionBean = GlobalValue.getInstance().getActionBarBean();
            if (actionBean != null) {
                applyActionBar(header, actionBean);
            }
        }
        if (header != null) {
            syncStatusBarColor(header);
        }
    }


    public void applyActionBar(View header, ActionbarBean bean) {
        if (bean != null) {
            // The title is looked up in the whole activity, while the back icon is looked up
            // inside the header.
            TextView title = (TextView) findViewById(ResUtil.getId(this, "mo_ywx_module_id_header_tv_title"));
            if (!TextUtils.isEmpty(bean.getActionBarColor())) {
                // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on unknown text.
                header.setBackgroundColor(Color.parseColor(bean.getActionBarColor()));
            }
            if (!TextUtils.isEmpty(bean.getTitle())) {
                title.setText(bean.getTitle());
            }
            if (!TextUtils.isEmpty(bean.getTitleColor())) {
                title.setTextColor(Color.parseColor(bean.getTitleColor()));
            }
            // 0 means no icon was set; any other value is used as a drawable resource id.
            if (bean.getBackIcon() != 0) {
                ImageView backBtn = (ImageView) header.findViewById(ResUtil.getId(this, "mo_ywx_module_id_header_iv_back"));
                backBtn.setImageResource(bean.getBackIcon());
            }
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * 显示提示信息
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(msg)) return;
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public int getHeaderContainerId() {
        return ResUtil.getId(this, "mo_ywx_module_id_header_contain");
    }


    public abstract int getHeaderLayoutId();

    public <T extends View> T findViewByName(String name) {
        // The generic return type lets callers assign the view without a cast; ResUtil turns the
        // name into the id.
        return findViewById(getIdByName(name));
    }

    public String getStringByName(String name) {
        return getString(ResUtil.getStringId(this, name));
    }

    public int getIdByName(String name) {
        return ResUtil.getId(this, name);
    }

}
