package unnamed;

import android.util.Log;

import cn.fenvatec.app.BuildConfig;

/**
 * The app's log: each call names a tag and a message. The build type tells debug, test and release
 * builds apart.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static boolean isDebug() {
        // The checks can overlap: a debuggable test build counts as both debug and test.
        return BuildConfig.DEBUG || "debug".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isTestMode() {
        return "test".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs at info level, the same as info().
     */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
