package cn.org.bjca.sdk.core.v3.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.sdk.core.utils.face.IFace;
import cn.org.bjca.sdk.core.v3.views.FaceDialog;

import com.huawei.facerecognition.FaceManager;

/**
 * 人脸验证（厂商人脸识别）：设备有人脸硬件且已录入时弹出 FaceDialog，
 * 把它的消息（8111 成功、8112 取消、8113 改用密码）转成 IFace 回调。
 */
public final class FaceAuthUtil {

    private static FaceManager faceManager;
    private static FaceDialog faceDialog;

    private FaceAuthUtil() {
    }

    public static boolean isAvailable(Context context) {
        try {
            if (faceManager == null && context != null) {
                // Built from the application context, so the cached manager holds no Activity.
                faceManager = new FaceManager(context.getApplicationContext());
            }
            // LinkageError covers devices where the vendor classes are absent at run time.
            return faceManager != null && faceManager.isHardwareDetected() && faceManager.hasEnrolledTemplates();
        } catch (RuntimeException | LinkageError e) {
            // 设备没有厂商人脸识别
            return false;
        }
    }

    public static FaceManager getFaceManager() {
        return faceManager;
    }

    public static void verify(Context context, final IFace callback) {
        // Any earlier dialog is closed first, so it cannot report to an earlier callback.
        reset();
        // The main looper makes every IFace callback run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 8111:
                        // reset comes before each callback, so the callback may start a new verify
                        // at once.
                        reset();
                        callback.success();
                        break;
                    case 8112:
                        reset();
                        callback.cancel();
                        break;
                    case 8113:
                        reset();
                        callback.usePin();
                        break;
                    default:
                        // 8110：本次未通过，可双击重试
                        break;
                }
            }
        };
        faceDialog = new FaceDialog(context, handler);
        faceDialog.showAtBottom();
    }

    /**
     * 关闭当前的人脸验证框，且不再发出消息。
     */
    public static void reset() {
        FaceDialog dialog = faceDialog;
        // Cleared before dismissing, so a call that reaches reset again during dismiss finds no
        // dialog.
        faceDialog = null;
        if (dialog != null) {
            dialog.releaseHandler();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
