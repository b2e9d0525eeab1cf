package cn.org.bjca.sdk.core.permission;

import android.app.Activity;

/**
 * 权限请求页的辅助对象（持有请求权限的 Activity）
 */
public class PermissionHelper {

    /**
     * Holds the Activity strongly. Keep instances no longer than that Activity.
     */
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }
}
