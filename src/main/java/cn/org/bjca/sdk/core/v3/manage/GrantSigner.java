/*
 * Performs a one-shot grant signing. requestSign requires a valid cert, stores the firm id,
 * timeout and granted user, and has PinManager.verifyFingerprint answer through a SignHandler. A
 * PIN in message 8101 triggers a POST to the sign URL, whose reply returns to the handler as 8301;
 * 8102 or 8103 finish with a user-cancel result. Each finish passes the JSON to the listener,
 * clears pending messages and detaches the handler, so later messages are ignored.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class GrantSigner {
    /**
     * A weak reference does not keep the activity alive, so activityRef.get() can be null when the
     * loading dialog is shown.
     */
    private WeakReference<Activity> activityRef;
    private YWXListener listener;
    private String firmId;
    private int timeOut;
    private String grantedUserId;
    private SignHandler handler;

    public void requestSign(Activity context, String clientId, String firmId, String grantedUserId,
                            int timeOut, YWXListener listener) {
        // A failure here answers 1014 and returns before any handler or field is set.
        if (!CertChecker.hasValidCert()) {
            listener.callback(new NetBean("1014",
                    ErrorHint.CERT_NOT_EXISTS).toJson());
            return;
        }
        if (!CertChecker.hasValidCert()) {
            listener.callback(new NetBean("1014",
                    ErrorHint.CERT_NOT_SERVER).toJson());
            return;
        }
        // verifyFingerprint is handed this handler, whose 8101, 8102 and 8103 cases carry its
        // outcome, so the handler must exist first.
        handler = new SignHandler(this);
        activityRef = new WeakReference<>(context);
        this.listener = listener;
        this.firmId = firmId;
        this.timeOut = timeOut;
        this.grantedUserId = grantedUserId;
        PinManager.verifyFingerprint(context, handler);
    }

    private void finishBean(NetBean netBean) {
        finishWith(netBean.toJson());
    }

    private void finishWith(final String result) {
        listener.callback(result);
        // Pending messages are removed and the owner is detached, so nothing more reaches the
        // listener.
        handler.removeCallbacksAndMessages(null);
        handler.detach();
    }

    private void requestPinSign(String pin) {
        Map<String, String> map = new HashMap<>();
        map.put("pin", PinManager.encryptPin(pin));
        map.put("firmId", firmId);
        // timeOut is sent as a decimal string; for example, 30 becomes "30".
        map.put("timeOut", "" + timeOut);
        map.put("grantedUserId", grantedUserId);

        String url = AppConfig.getInstance().getSignUrl();
        DialogUtils.showLoading(activityRef.get());
        NetManage.post(url, map, netBean -> postResult(netBean));
    }

    private void postResult(NetBean netBean) {
        DialogUtils.closeLoading();

        Message message = handler.obtainMessage();
        // The reply goes through the handler, so the final callback runs in handleMessage, where a
        // detached owner drops it.
        message.what = 8301;
        message.obj = netBean;
        handler.sendMessage(message);
    }

    public static void callbackBean(GrantSigner grantSigner, NetBean netBean) {
        grantSigner.finishBean(netBean);
    }

    public static void callbackString(GrantSigner grantSigner, String pin) {
        grantSigner.requestPinSign(pin);
    }

    /**
     * It is built with Handler's no-argument constructor, so it runs on the looper of the thread
     * that called requestSign.
     */
    public static class SignHandler extends Handler {
        private GrantSigner owner;

        public SignHandler(GrantSigner signer) {
            this.owner = signer;
        }

        public void detach() {
            this.owner = null;
        }

        @Override
        public void handleMessage(Message msg) {
            GrantSigner signer = owner;
            if (signer == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 8101:
                    Object tmp = msg.obj;
                    // A null PIN makes no request and sends no callback.
                    if (tmp != null) {
                        String pin = String.valueOf(tmp);
                        callbackString(signer, pin);
                    }
                    break;
                case 8102:
                case 8103:
                    // 8102 and 8103 both finish with status 3000 and the user-cancel hint.
                    NetBean netBean = new NetBean("3000",
                            ErrorHint.USER_CANCEL);
                    callbackBean(signer, netBean);
                    break;
                case 8301:
                    netBean = (NetBean) msg.obj;
                    callbackBean(signer, netBean);
                    break;
            }
        }
    }

}
