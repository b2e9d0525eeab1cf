/*
 * Decides whether fingerprint checking can be offered, and shows FingerprintDialog with the
 * caller's callback. authenticate makes no check of its own; support is decided only by
 * isSupported.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.v3.views.FingerprintDialog;

/**
 * 指纹：设备支持（有硬件且已录入指纹）时弹出验证框。
 */
public final class FingerprintUtil {

    private FingerprintUtil() {
    }

    public static boolean isSupported(Context context) {
        // FingerprintManager exists from API 23 (M) on, so older systems and a null context answer
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null) {
            return false;
        }
        try {
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            // Needs a manager, detected hardware and at least one enrolled fingerprint; any one
            // missing gives false.
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            // 无 USE_FINGERPRINT 权限等
            return false;
        }
    }

    public static void authenticate(Context context, IFingerprint callback) {
        new FingerprintDialog(context, callback).show();
    }
}
