package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;
import android.util.Log;

/**
 * 错误日志
 */
public final class LogModel {

    private static final String TAG = "YWXSdk";
    private static LogModel instance;

    private Context context;

    private LogModel() {
    }

    public static synchronized LogModel getInstance() {
        if (instance == null) {
            instance = new LogModel();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Writes only to Logcat under "YWXSdk". Passing e adds its stack trace. A null info prints as
     * "null".
     */
    public void logError(String code, Exception e, String info) {
        Log.e(TAG, "code=" + code + " info=" + info, e);
    }

    public void recordError(String status, String message, String info) {
        Log.e(TAG, "status=" + status + " message=" + message + " info=" + info);
    }
}
