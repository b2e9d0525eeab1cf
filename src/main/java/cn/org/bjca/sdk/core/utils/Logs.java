package cn.org.bjca.sdk.core.utils;

import android.util.Log;

/**
 * 日志
 */
public final class Logs {

    private Logs() {
    }

    public static void e(String tag, Exception e) {
        // getMessage may be null; String.valueOf turns that into "null", so the log call always
        // has a message.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
