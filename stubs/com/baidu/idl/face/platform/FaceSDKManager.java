/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves.
 * There is no detection engine here: the manager keeps the current FaceConfig and runs the
 * licence check of initialize. No licence has been issued for this app, and the stand-in has none
 * to check a licence file against, so the check always refuses: a missing licence id or licence
 * file as the real check would, and a licence file among the app's assets as not valid for it.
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
    /** Reported to initFailure when the licence file is there: it is not one issued for this app. */
    public static final int ERROR_LICENSE_INVALID = 3;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence and reports its refusal to the callback before returning.
     */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        int error = ERROR_LICENSE_INVALID;
        String message = "授权文件无效：" + licenseFileName;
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
        if (callback != null) {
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
