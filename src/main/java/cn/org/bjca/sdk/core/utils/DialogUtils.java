package cn.org.bjca.sdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 全局唯一的加载框
 */
public final class DialogUtils {

    /**
     * Weak, so this static field never keeps a dialog, and with it its Activity, alive after the
     * Activity is gone.
     */
    private static WeakReference<Dialog> loadingRef;

    private DialogUtils() {
    }

    public static void showLoading(Context context) {
        showLoading(context, "加载中...");
    }

    /**
     * 只在未结束的 Activity 上显示；已有加载框时先关闭。
     */
    public static void showLoading(Context context, String message) {
        // Closed first even when the new one is not shown, so at most one loading dialog is ever
        // open.
        closeLoading();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Showing on a finishing or destroyed Activity would fail with a window token error.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadingRef = new WeakReference<Dialog>(dialog);
    }

    public static void closeLoading() {
        Dialog dialog = loadingRef == null ? null : loadingRef.get();
        // Cleared before dismissing, so a failed dismiss leaves no stale reference.
        loadingRef = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // 所在窗口已销毁
            }
        }
    }
}
