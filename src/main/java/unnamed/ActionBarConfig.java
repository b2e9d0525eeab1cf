/*
 * Reads action-bar settings from the stored Context's resources, configuration and theme: a
 * screen-size bucket, tab and height limits, and whether to show an overflow menu. Each query
 * reads the context afresh, so results follow configuration changes, and getActionBarHeight uses
 * isEmbedTabsEnabled to decide whether to cap the height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import androidx.appcompat.R;

public class ActionBarConfig {
    public Context context;

    public ActionBarConfig(Context context) {
        this.context = context;
    }

    public static ActionBarConfig of(Context context){
        return new ActionBarConfig(context);
    }

    /**
     * 判断当前的Target SDK是否小于14
     */
    public boolean hasLegacyTargetSdk(){
        // API level 14 is Ice Cream Sandwich; this compares the app's declared target, not the
        // device's running version.
        return context
                .getApplicationInfo()
                .targetSdkVersion < 14;
    }

    /**
     * 获取屏幕宽度的一半
     */
    public int getHalfScreenWidth(){
        DisplayMetrics displayMetrics = context
                .getResources()
                .getDisplayMetrics();
        // Integer division drops an odd pixel: a 1081-pixel-wide display gives 540.
        return displayMetrics.widthPixels / 2;
    }


    //根据屏幕尺寸返回档位
    public int getResponsiveLayoutBucket(){
        Configuration configuration = context
                .getResources()
                .getConfiguration();

        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        int smallestScreenWidthDp = configuration.smallestScreenWidthDp;

        // Any width or smallest width above 600dp gives the top bucket, so a 720x1280dp tablet
        // returns 5 from the first test alone.
        if (smallestScreenWidthDp > 600 ||
                screenWidthDp > 600 ||
                        (screenWidthDp > 960
                                && screenHeightDp > 720) ||
                        (screenWidthDp > 720
                                && screenHeightDp > 960)) {
            return 5;
        } else {
            // Reached only with width at most 600dp: a 411x731dp phone passes all three tests and,
            // being at least 360dp wide, gets 3; a 320dp screen gets 2; 540dp wide fails width <
            // 500 and 490x700dp fails the last test, both giving 4.
            if (screenWidthDp < 500 && (screenWidthDp <= 640 || screenHeightDp <= 480) &&
                    (screenWidthDp <= 480 || screenHeightDp <= 640)) {
                return screenWidthDp >= 360 ? 3 : 2;
            } else {
                return 4;
            }
        }
    }

    //返回堆叠标签的最大宽度
    public int getStackedTabMaxWidth() {
        return context
                .getResources()
                .getDimensionPixelSize(
                        R.dimen.abc_action_bar_stacked_tab_max_width);
    }

    //获取actionbar的高度
    public int getActionBarHeight() {
        TypedArray a = context
                .obtainStyledAttributes(
                        null,
                        R.styleable.ActionBar,
                        R.attr.actionBarStyle, 0);
        // Falls back to 0 when the theme's action bar style sets no height.
        int height = a.getLayoutDimension(
                R.styleable.ActionBar_height, 0);
        Resources r = context.getResources();

        // With embedded tabs off the themed height is capped at the stacked maximum; otherwise it
        // is returned unchanged.
        if (!isEmbedTabsEnabled()) {
            height = Math.min(height,
                    r.getDimensionPixelSize(R
                            .dimen.abc_action_bar_stacked_max_height));
        }

        // Recycled only after both reads, because a recycled TypedArray must not be read again.
        a.recycle();
        return height;
    }

    //是否允许tab
    public boolean isEmbedTabsEnabled() {
        return context
                .getResources()
                .getBoolean(
                        R.bool.abc_action_bar_embed_tabs);
    }

    //能否展示操作项的溢出
    public boolean shouldShowActionOverflow() {
        // From KitKat (API 19) on, overflow is always shown; earlier, only on devices without a
        // hardware menu key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }

        ViewConfiguration config = ViewConfiguration.get(context);
        return !config.hasPermanentMenuKey();
    }
}
