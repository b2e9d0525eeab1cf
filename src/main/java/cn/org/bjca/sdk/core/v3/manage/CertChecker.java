/*
 * Decides whether a stored certificate may be used and routes cert and sign operations on that
 * basis. hasValidCert and checkCert read the haveCert, certClientId2, certPhone and certEnv
 * preferences and compare them with the current GlobalValue client id and environment; hasCert is
 * checkCert without a phone. Most operations run only when hasCert holds and pass the work to
 * SignFlow, CertManage or PinManager; otherwise they answer 1001 through notifyNoCert. isFingerOn
 * and stopAutoSign skip the check.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.session.ClientSessionApi;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import java.util.List;

public class CertChecker {

    public static boolean hasCert(Context context) {
        return checkCert(context, null);
    }

    /**
     * All three conditions must hold: hasValidCert, the phone (unless null) equal to the stored
     * certPhone, and a matching environment. The environment passes when binding env is on, when
     * no certEnv was stored, or when the current env name equals it. For example, a stored "X"
     * with current env "Y" fails unless binding env is on.
     */
    public static boolean checkCert(Context context, String phone) {
        String certEnv = PreferenceHelper.getString("certEnv");
        return hasValidCert() &&
                (phone == null || phone.equals(PreferenceHelper.getString("certPhone"))) &&
                (BJCASDK.getInstance().isBindingEnv() ||
                        certEnv.isEmpty() ||
                        GlobalValue.getInstance().getEnvType().name().equals(certEnv));
    }

    /**
     * haveCert must be true. A missing or empty stored certClientId2 then accepts any current
     * client; otherwise the current client id must be non-empty and equal to it. For example,
     * stored "a" with current null fails, and stored "" with current null passes.
     */
    public static boolean hasValidCert(){
        boolean hasCert = PreferenceHelper.getBoolean("haveCert");
        String curClientId = GlobalValue.getInstance().getClientId();
        String certClientId = PreferenceHelper.getString("certClientId2");
        return hasCert && (certClientId == null || certClientId.isEmpty() || (curClientId != null && !curClientId.isEmpty() && curClientId.equals(certClientId)));
    }

    // 移除证书
    public static String clearCert(final Context context) {
        // Stamp pictures are wiped even without a cert. CertManage.clearCert wipes preferences
        // only when hasCert holds, and returns the dnqzUserId read before the wipe or an empty
        // string.
        StampPicStore.getInstance().init(context);
        StampPicStore.getInstance().clear3();
        return CertManage.clearCert(context);
    }

    /**
     * 签名
     *
     * @param context  上下文
     * @param firmId   业务id
     * @param clientId 用户标识
     * @param uuid     签名数据标识
     * @param signTag  签名标识
     * @param listener 回调接口
     */
    public static void signWithFirm(final Activity context, final String firmId, final String clientId,
                                    final String uuid, final String signTag, final YWXListener listener) {
        // Each sign entry point below has the same shape: a fresh SignFlow when hasCert holds,
        // otherwise 1001 through notifyNoCert.
        if (hasCert(context)) {
            SignFlow signFlow = new SignFlow();
            signFlow.startSignByUuid(context, firmId, clientId, uuid, signTag, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    public static void signDataList(Context context, String clientId, String firmId, List<String> uuids, YWXListener listener) {
        if (hasCert(context)) {
            SignFlow signFlow = new SignFlow();
            signFlow.startSignDataList(context, clientId, firmId, uuids, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 打开批量签名活动
     *
     * @param context  上下文
     * @param clientId 用户
     * @param data     签名业务数据
     * @param listener 回调接口
     */
    public static void signTeamActivity(final Activity context, final String clientId,
                                        final List<String> data, final YWXListener listener) {
        if (hasCert(context)) {
            SignFlow signFlow = new SignFlow();
            signFlow.startSignBatch(context, clientId, data, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 签名多个业务数据（二维码签名）：appId 为调用方标识，clientId 为二维码中的业务标识
     */
    public static void signTeamActivity(final Activity context, final String appId, final String clientId,
                                        final List<String> data, final YWXListener listener) {
        // appId fills signDataList's clientId slot and clientId fills its firmId slot.
        signDataList(context, appId, clientId, data, listener);
    }

    /**
     * 授权后签名（二维码授权签名）
     */
    public static void signTeamWithCert(Context context, String appId, String clientId,
                                        List<String> uniqueIds, YWXListener listener) {
        // This uses the same mapping as the QR overload above: appId becomes the client id and
        // clientId the firm id.
        signDataList(context, appId, clientId, uniqueIds, listener);
    }

    /**
     * 忘记密码：重置签名密码
     */
    public static void signTeamWithCert(Context context, String clientId, String firmId, YWXListener listener) {
        // This runs only the reset-PIN flow through certResetPinWithCert; no signing is done.
        certResetPinWithCert(context, clientId, firmId, listener);
    }

    /**
     * 打开自动签名活动，或进行自动签名
     *
     * @param context  上下文
     * @param clientId 用户标识
     * @param data     签名业务数据
     * @param listener 回调接口
     */
    public static void signAutoActivity(final Activity context, String firmId,
                                        final String clientId, String data, final YWXListener listener) {
        if (hasCert(context)) {
            SignFlow signFlow = new SignFlow();
            signFlow.startSignSysTag(context, firmId, clientId, data, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 检查证书
     *
     * @param context  上下文
     * @param phone    用户标识
     * @param listener 回调接口
     */
    public static void showCertActivity(final Activity context, final String phone,
                                        final String firmId, final YWXListener listener) {
        if (hasCert(context)) {
            CertManage manage = new CertManage(context, listener);
            // The phone is the first argument of CertManage.showCertActivity, which hands it to
            // SignRequests.querySignList.
            manage.showCertActivity(phone, firmId);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 证书重置PIN
     *
     * @param context  上下文
     * @param phone    用户标识
     * @param firmId   业务标识
     * @param listener 回调接口
     */
    public static void certResetPinWithCert(final Context context, final String phone,
                                            final String firmId, final YWXListener listener) {
        if (hasCert(context)) {
            CertManage manage = new CertManage(context, listener);
            // The given context replaces the constructor's context, and a second CertHandler is
            // registered for this request.
            manage.certResetPin(context, phone, firmId, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 委托自动签名活动
     *
     * @param context  上下文
     * @param phone    用户标识
     * @param firmId   业务uuid
     * @param clientId 用户标识
     * @param isAuto   自动签名标识
     * @param listener 回调接口
     */
    public static void grantAutoSign(final Activity context, final String phone,
                                     final String firmId, final String clientId,
                                     final boolean isAuto, final YWXListener listener) {
        if (hasCert(context)) {
            SignFlow signFlow = new SignFlow();
            // firmId is not passed to SignFlow; only phone, clientId and isAuto are.
            signFlow.startSignWithGrant(context, phone, clientId, isAuto, listener);
        } else {
            notifyNoCert(listener);
        }

    }

    /**
     * 更新证书
     *
     * @param context  上下文
     * @param clientId 用户标识
     * @param firmId   业务标识
     * @param listener 回调接口
     */
    public static void updateCert(final Context context, final String clientId, final String firmId, YWXListener listener) {
        if (hasCert(context)) {
            CertManage manage = new CertManage(context, listener);
            manage.certUpdate(context, clientId, firmId, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 开启PIN免输功能
     *
     * @param context  上下文
     * @param firmId   业务uuid
     * @param days     天数
     * @param listener 回调接口
     */
    public static void setPinKeepDays(Context context, String firmId, int days, YWXListener listener) {
        if (hasCert(context)) {
            // Days must be 1 to 60 inclusive, so 0 or 61 get 1008. The cert is checked first, so
            // without one the answer is 1001 whatever the days.
            if (days < 1 || days > 60) {
                if (listener != null) {
                    String json = new ResultBean("1008",
                            ErrorHint.PIN_KEEP_DAY_ERROR).toJson();
                    listener.callback(json);
                }
                return;
            }
            PinManager.startPinSign(context, firmId, days, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 清理保存的Pin
     *
     * @param context 上下文
     */
    public static void clearPinData(Context context) {
        if (hasCert(context)) {
            // The kept PIN is cleared through PinManager only when a cert exists, but both savePin
            // keys are removed in every case.
            PinManager.clearKeptPin(context);
        }
        PreferenceHelper.remove("savePin");
        PreferenceHelper.remove("savePinSafe");
    }

    /**
     * 设置指纹使用状态
     *
     * @param context  上下文
     * @param state    状态
     * @param listener 回调接口
     */
    public static void setFingerState(Context context, FingerSignState state, YWXListener listener) {
        if (hasCert(context)) {
            PinManager.setFingerprintState(context, state, listener);
        } else {
            notifyNoCert(listener);
        }
    }

    /**
     * 获取指纹使用状态
     *
     * @return FingerSignState
     */
    public static FingerSignState getFingerState(Context context) {
        if(hasCert(context)) {
            return PinManager.getFingerprintState();
        }else{
            // Without a cert the state is reported as off, whatever was stored.
            return FingerSignState.off;
        }
    }

    /**
     * 保存Pin后，查看PIN免输是否开启
     *
     * @return true：PIN免输已开启，false：PIN免输未开启
     */
    public static boolean isFingerOn() {
        // There is no cert check here, unlike getFingerState.
        return PinManager.isPinKept();
    }

    private static void notifyNoCert(YWXListener listener) {
        ResultBean resultBean = new ResultBean("1001", ErrorHint.CERT_NOT_EXISTS);
        listener.callback(resultBean.toJson());
    }

    /**
     * 停止自动签名
     */
    public static void stopAutoSign(Activity context, String firmId, String clientId, YWXListener listener, String token) {
        // There is no cert check; logout goes straight to ClientSessionApi.
        ClientSessionApi.logout(context, firmId, clientId, listener, token);
    }
}
