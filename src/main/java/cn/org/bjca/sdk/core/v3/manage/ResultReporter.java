package cn.org.bjca.sdk.core.v3.manage;

import android.os.Message;
import android.util.Log;

/**
 * 证书下载页把最终结果交回发起它的 CertManage：report 以 what 8001 把结果串发给最近登记的 handler。
 * 这里是 CertManage 在下载页打开期间唯一的引用，所以持强引用，报告后放开。
 */
public final class ResultReporter {

    private static CertManage.CertHandler handler;

    private ResultReporter() {
    }

    public static synchronized void register(CertManage.CertHandler certHandler) {
        // A later register replaces the earlier handler, so only the most recent CertManage hears
        // the result.
        handler = certHandler;
    }

    public static synchronized void report(String result) {
        CertManage.CertHandler h = handler;
        // Cleared before sending, so a second report finds no handler and is only logged.
        handler = null;
        if (h == null) {
            Log.w("ResultReporter", "no receiver for " + result);
            return;
        }
        Message message = h.obtainMessage();
        message.what = 8001;
        message.obj = result;
        h.sendMessage(message);
    }
}
