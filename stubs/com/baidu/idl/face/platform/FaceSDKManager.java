/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves.
 * There is no detection engine here: the manager keeps the current FaceConfig and runs the
 * licence check of initialize, which looks for the named licence file in the app's assets.
 * A missing licence id or licence file is refused, as the real check would refuse it.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {

    /** Reported to initFailure when no licence id or licence file name is given. */
    public static final int ERROR_LICENSE_EMPTY = 1;
    /** Reported to initFailure when the licence file is not among the app's assets. */
    public static final int ERROR_LICENSE_FILE_MISSING = 2;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence and reports the outcome to the callback before returning.
     */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        int error = 0;
        String message = null;
        if (context == null || TextUtils.isEmpty(licenseId) || TextUtils.isEmpty(licenseFileName)) {
            error = ERROR_LICENSE_EMPTY;
            message = "授权ID或授权文件为空";
        } else {
            InputStream in = null;
            try {
                in = context.getAssets().open(licenseFileName);
            } catch (IOException e) {
                error = ERROR_LICENSE_FILE_MISSING;
                message = "未找到授权文件：" + licenseFileName;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (error == 0) {
            callback.initSuccess();
        } else {
            callback.initFailure(error, message);
        }
    }

    /** Nothing is held beyond the config, so there is nothing to free. */
    public void release() {
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    /** A null config is kept as given, like any other. */
    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
