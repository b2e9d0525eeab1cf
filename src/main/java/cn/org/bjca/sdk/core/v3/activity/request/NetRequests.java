/*
 * Sends the SDK's account requests through NetManage and hands each NetBean reply to a caller's
 * Handler as a Message: what 1000 for an SMS code, 1001 for a grant sign and 1002 for a cert
 * download. The caller tells replies apart by that code and reads the NetBean from obj.
 * saveCertInfo stores a downloaded cert's state: it wipes PreferenceHelper and the stamp store,
 * then writes the user ids, client id, phone, environment and haveCert flag that CertChecker reads
 * later.
 */
package cn.org.bjca.sdk.core.v3.activity.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.bean.NetRequestBean;
import cn.org.bjca.sdk.core.v3.manage.PinManager;
import cn.org.bjca.sdk.core.v3.manage.PreferenceHelper;
import cn.org.bjca.sdk.core.v3.manage.StampPicStore;

import java.util.HashMap;
import java.util.Map;

public class NetRequests {
    private static final String TAG = "a";

    public static String getTag() {
        return TAG;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so this gives false for (null, null) and true
     * for (null, "").
     */
    public static boolean isNotEqual(final String firstStr, final String secondStr) {
        return !TextUtils.equals(firstStr, secondStr);
    }

    /**
     * 请求短信验证码
     *
     * @param userId  手机号
     * @param handler 回调
     */
    public static void sendSmsCode(final String userId, final Handler handler) {
        final Map<String, String> map = new HashMap<>();
        map.put("phoneNum", userId);
        map.put("type", "0");
        String url = AppConfig.getInstance().getSendSmsUrl();
        // The map is sent as given, so a null or malformed userId is not rejected here; the reply
        // reaches the handler as what 1000.
        NetManage.post(url, map, netBean -> postCodeResult(handler, netBean));
    }

    /**
     * sendMessage queues the Message, so handleMessage runs on the handler's own looper thread,
     * whichever thread NetManage calls back on.
     */
    private static void postCodeResult(Handler handler, NetBean netBean) {
        Message message = handler.obtainMessage();
        message.what = 1000;
        message.obj = netBean;
        handler.sendMessage(message);
    }

    /**
     * This matches postCodeResult except that what is 1001, so one handler can tell grant replies
     * from SMS replies.
     */
    private static void postSignResult(Handler handler, NetBean netBean) {
        Message message = handler.obtainMessage();
        message.what = 1001;
        message.obj = netBean;
        handler.sendMessage(message);
    }

    /**
     * 请求通用签名
     */
    public static void postGrantRequest(final String pin, final String verifyCode,
                                        final String userId, final String clientId,
                                        final Handler handler) {
        NetRequestBean requestBean = new NetRequestBean();
        // The pin goes into the bean only in the form PinManager.encryptPin returns.
        requestBean.setPin(PinManager.encryptPin(pin));
        requestBean.setUserId(userId);
        requestBean.setVerifyCode(verifyCode);

        // With a null or empty clientId the bean's clientId keeps its default value.
        if(!TextUtils.isEmpty(clientId)) {
            requestBean.setClientId(clientId);
        }

        NetManage.post(AppConfig.getInstance().getVerifyUrl(), requestBean,
                netBean -> postSignResult(handler, netBean));
    }

    /**
     * 下载证书
     */
    public static void requestCertDown(String phone, String firmId, Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "certDown");
        map.put("firmId", firmId);

        String url = AppConfig.getInstance().getCertDownUrl();
        // This request is a GET with query values, unlike the POSTs above; the reply is logged as
        // JSON and then forwarded with what 1002.
        NetManage.get(url, map, new INet() {
            @Override
            public void callback(NetBean netBean) {
                Log.d(getTag(), "callback: " + netBean.toJson());

                Message message = handler.obtainMessage();
                message.what = 1002;
                message.obj = netBean;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * This replaces the stored certificate state. Everything in PreferenceHelper.clear and the
     * stamp store is dropped before the new values are written.
     */
    public static void saveCertInfo(String clientId, String phone, String userId
            , NetBean netBean, String caUserId, String dnqzUserId) {
        // deviceId is read before clear, so it survives the wipe. It is written back only when it
        // was non-empty.
        String deviceId = PreferenceHelper.getString("deviceId");
        PreferenceHelper.clear();
        // Stamp pictures are cleared first, so a reply without a stamp leaves the store empty.
        StampPicStore.getInstance().clear3();
        String stampData = netBean.getDataBean().getStampPic();
        if(!TextUtils.isEmpty(stampData)){
            StampPicStore.getInstance().saveStampPic(stampData);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            PreferenceHelper.putValue("deviceId", deviceId);
        }
        // The keys written from here on are the ones CertChecker reads: certClientId2 and haveCert
        // in hasValidCert, and certPhone and certEnv in checkCert.
        PreferenceHelper.putValue("userId", userId);
        PreferenceHelper.putValue("userIdszyx", dnqzUserId);
        PreferenceHelper.putValue("userIdbjca", caUserId);
        PreferenceHelper.putValue("certClientId2", clientId);
        //存储手机号，检查证书时比对
        PreferenceHelper.putValue("certPhone", phone);
        //存储证书环境配置
        PreferenceHelper.putValue("certEnv", GlobalValue.getInstance().getEnvType().name());
        //存储证书下载成功标志位
        PreferenceHelper.putValue("haveCert", true);
    }
}
