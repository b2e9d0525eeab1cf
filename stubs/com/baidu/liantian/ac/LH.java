/*
 * Stand-in for the device security module of the face SDK (com.baidu.liantian.ac), which no
 * registry serves. The real module is fetched and started by init; here nothing is fetched (no
 * outside host is called), so init succeeds once the user has agreed to the privacy policy and
 * an app key is given. The remaining switches are kept for the liveness pages.
 */
package com.baidu.liantian.ac;

import android.content.Context;
import android.text.TextUtils;

public final class LH {

    private static volatile boolean policyAgreed;
    private static volatile boolean initSucceeded;
    private static volatile boolean soundEnabled = true;
    private static volatile boolean buildVideoWhenFailure;
    private static volatile boolean ignoreRecordError;

    private LH() {
    }

    public static void setAgreePolicy(Context context, boolean agree) {
        policyAgreed = agree;
        if (!agree) {
            initSucceeded = false;
        }
    }

    /**
     * Starts the module. Without the policy agreement or an app key it stays uninitialised.
     */
    public static void init(Context context, String appKey, String secKey, String businessId) {
        initSucceeded = context != null && policyAgreed && !TextUtils.isEmpty(appKey);
    }

    /** Whether init succeeded; the stand-in has one module, so every module id gives the same. */
    public static boolean isInitSuc(int module) {
        return initSucceeded;
    }

    /** No detection runs in the background of the stand-in, so none is ever running. */
    public static boolean isProcessRunnning() {
        return false;
    }

    public static void setSoundEnable(boolean enable) {
        soundEnabled = enable;
    }

    public static void setBuildVedioWhenFailure(boolean build) {
        buildVideoWhenFailure = build;
    }

    public static void setIgnoreRecordError(boolean ignore) {
        ignoreRecordError = ignore;
    }
}
