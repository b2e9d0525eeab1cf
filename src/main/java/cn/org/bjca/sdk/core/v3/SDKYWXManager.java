/*
 * Implements the SDK's public entry points as a thin facade over the SDK's internal helpers. Many
 * methods first run checkParamIsEmpty on their arguments, handing it the callback or null, and
 * return early on a hit. They then call init with the context, and sometimes an account, client or
 * token id. After that they delegate to CertChecker, QrDispatcher, StampPicStore,
 * ClientSessionApi, SignDialogManager or InnerSdk. Server environment, custom URL, binding list
 * and action bar style live in the GlobalValue singleton, with env type changes also saved through
 * AppConfig. Results come back as return values or asynchronously through YWXListener.
 */
package cn.org.bjca.sdk.core.v3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.UserBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.model.CoreModel;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.holder.InnerModelHolder;
import cn.org.bjca.sdk.core.session.ClientSessionApi;
import cn.org.bjca.sdk.core.kit.InnerSdk;
import cn.org.bjca.sdk.core.kit.SdkInterface;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.inner.SdkBase;
import cn.org.bjca.sdk.core.v3.manage.CertChecker;
import cn.org.bjca.sdk.core.v3.manage.SignDialogManager;
import cn.org.bjca.sdk.core.v3.manage.QrDispatcher;
import cn.org.bjca.sdk.core.v3.manage.StampPicStore;
import cn.org.bjca.sdk.core.v3.util.LocaleUtil;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签章SDK入口管理类
 */
public class SDKYWXManager extends SdkBase implements SdkInterface {

    /**
     * 显示用户证书信息页面
     *
     * @param context
     * @param callback 回调
     */
    @Override
    public void showCertActivity(final Activity context, final String accountId, YWXListener callback) {
        // Delegates to the four-argument overload with acctId null, so the accountId given here
        // lands in that overload's clientId slot.
        showCertActivity(context, accountId, null, callback);
    }

    @Override
    public void startOauthLogin(Activity context, String accountId, String odcFirmId, String contextId, String appId, YWXListener callback) {
        // No argument check or init happens here; the arguments go straight to
        // CertChecker.signWithFirm.
        CertChecker.signWithFirm(context, accountId, odcFirmId, contextId, appId, callback);
    }

    /**
     * 修改用户指纹权限
     *
     * @param context
     * @param fingerState
     * @param callback
     */
    @Override
    public void alterFingerSignState(Context context, FingerSignState fingerState, final YWXListener callback) {
        // The callback is handed to the check; if any argument is empty, the method returns before
        // init and changes nothing.
        if (checkParamIsEmpty(callback, context, fingerState)) {
            return;
        }
        //初始化
        init(context);
        CertChecker.setFingerState(context, fingerState, callback);
    }


    @Override
    public void qrDispose(final Activity context, final String azId, final String pdfId, final YWXListener callback) {
        if (checkParamIsEmpty(callback, context, azId, pdfId)) {
            return;
        }
        //初始化
        init(context, azId);
        // enableSignP1 gates the dispatch: when it returns false nothing more is called here, so
        // any failure report comes from that check.
        if (enableSignP1(context, callback)) {
            QrDispatcher.decodeQrAndDispatch(context, azId, pdfId, callback);
        }
    }

    /**
     * 获取印章图片
     *
     * @param context
     * @return
     */
    @Override
    public String getStampPic(Context context) {
        // With a null listener a bad context is reported only through the null return value.
        if (checkParamIsEmpty(null, context)) {
            return null;
        }
        //初始化
        init(context);
        // Returns "" rather than null when no certificate exists, so callers can tell a missing
        // context (null) from a missing certificate ("").
        if (!existsCert(context)) {
            return "";
        }
        // The singleton store must be loaded for this context before getStampPic reads it; the
        // getter returns whatever the store holds after the load.
        StampPicStore.getInstance().loadStampPic(context);
        return StampPicStore.getInstance().getStampPic();
    }


    @Override
    public void signForSignAuto(Activity context, String azId, String accountId, YWXListener callback) {
        // azId fills both the second and third arguments of the inner call.
        InnerSdk.get().signForSignAuto(context, azId, azId, accountId, callback);
    }

    @Override
    public void stopSignAuto(Activity context, String azId, String acctId, YWXListener callback) {
        // As in signForSignAuto, azId is passed twice, while acctId goes in the fourth position.
        InnerSdk.get().stopSignAuto(context, azId, azId, acctId, callback);
    }

    @Override
    public void signAutoInfo(Activity context, String token, YWXListener callback) {
        if (checkParamIsEmpty(callback, context, token)) {
            return;
        }
        //初始化
        init(context, token);
        if (enableSignP1(context, callback)) {
            ClientSessionApi.queryClientInfo(context, token, callback);
        }
    }

    /**
     * 设置使用者的语言
     *
     * @param language 语言
     */
    @Override
    public void setLanguage(String language) {
        // Only stores the language; BaseYwxActivity applies it in attachBaseContext, which runs
        // when a screen is created, so screens created afterwards pick it up.
        LocaleUtil.setLanguage(language);
    }


    @Override
    public void qrDispose(final Activity activity, final String azId, final String jwt, boolean canFinger, final YWXListener callback) {
        if (checkParamIsEmpty(callback, activity, azId, jwt)) {
            return;
        }
        //初始化
        init(activity, azId);
        if (enableSignP1(activity, callback)) {
            // Same flow as the three-id qrDispose, but the jwt and the canFinger flag are
            // forwarded to the flagged dispatcher.
            QrDispatcher.decodeQrAndDispatchWithFlag(activity, azId, jwt, canFinger, callback);
        }
    }

    @Override
    public boolean clearPin(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return false;
        }
        //初始化
        init(context);
        // An empty open id means nothing is cleared and false is returned; true comes only after
        // clearPinData has run.
        if (!TextUtils.isEmpty(UserInfo.getOpenId())) {
            CertChecker.clearPinData(context);
            return true;
        }
        return false;
    }

    @Override
    public void keepPin(final Activity activity, final String azId, int period, final YWXListener callback) {
        // period is autoboxed to go through the same emptiness check as the object arguments.
        if (checkParamIsEmpty(callback, activity, azId, period)) {
            return;
        }
        //初始化
        init(activity, azId);
        CertChecker.setPinKeepDays(activity, azId, period, callback);
    }

    @Override
    public void showPinWindow(Activity activity, String acctId, YWXListener callback) {
        // No argument check here: init runs directly with the account id, then the dialog is
        // shown.
        init(activity, acctId);
        SignDialogManager.showSignDialog(activity, callback);
    }

    @Override
    public void hidePinWindow(YWXListener callback) {
        // No init call; only the dialog manager and the callback are involved.
        SignDialogManager.dismissSignDialog(callback);
    }

    @Override
    public void certUpdate(Activity context, String appId, YWXListener listener) {
        // null is passed for the inner call's argument after appId; certDown and certResetPin do
        // the same.
        InnerSdk.get().certUpdate(context, appId, null, listener);
    }

    @Override
    public void certDown(Activity context, String appId, String acctId, YWXListener listener) {
        InnerSdk.get().certDown(context, appId, acctId, null, listener);
    }

    @Override
    public void certResetPin(Activity context, String appId, YWXListener listener) {
        InnerSdk.get().certResetPin(context, appId, null, listener);
    }

    @Override
    public String getVersion() {
        return "4.1.0";
    }

    @Override
    public String getOpenId(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return null;
        }
        init(context);
        // init runs before UserInfo.getOpenId is read, the same order clearPin uses.
        return UserInfo.getOpenId();
    }


    @Override
    public void changeActionBar(ActionbarBean bean) {
        // Stored globally; BaseYwxActivity.initHeader reads it for screens that have no custom
        // header layout.
        GlobalValue.getInstance().setActionBarBean(bean);
    }

    @Override
    public void sign(Activity context, String acctId, List<String> docs, YWXListener callback) {
        // acctId fills both the second and third arguments of signWithFirmId.
        InnerSdk.get().signWithFirmId(context, acctId, acctId, docs, callback);
    }

    @Override
    public EnvType getServerEnvType() {
        return GlobalValue.getInstance().getEnvType();
    }

    @Override
    public boolean isBindingEnv() {
        // True only when a binding list exists and contains the current env type. Because
        // bindingEnv stores an empty list for fewer than two types, a one-type binding always
        // gives false.
        return GlobalValue.getInstance().getBindingEnv() != null && GlobalValue.getInstance().getBindingEnv().contains(GlobalValue.getInstance().getEnvType());
    }

    @Override
    public void drawStamp(Activity activity, String acctId, YWXListener callback) {
        InnerSdk.get().drawStamp(activity, acctId, acctId, callback);
    }

    @Override
    public void initCertEnvType(CertEnvType certEnvType) {
        GlobalValue.getInstance().initCertEnvType(certEnvType);
    }

    @Override
    public boolean existsStamp(Context context) {
        // Built on getStampPic, so each call repeats init, the certificate check and the stamp
        // load. Both null and "" count as no stamp.
        return !TextUtils.isEmpty(getStampPic(context));
    }

    @Override
    public boolean existsCert(Context context) {
        if (checkParamIsEmpty(null, context)) {
            // Shows a toast only when there is a context to build it from.
            if (context != null) {
                Toast.makeText(context, "请传入正确的参数::" + " context " + "null", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        init(context);
        // hasCert takes no account id; the overload below checks one account through checkCert.
        return CertChecker.hasCert(context);
    }

    @Override
    public boolean existsCert(Context context, String acctId) {
        if (checkParamIsEmpty(null, context, acctId)) {
            return false;
        }
        init(context);
        return CertChecker.checkCert(context, acctId);
    }

    @Override
    public boolean isPinExempt(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return false;
        }
        //初始化
        init(context);
        // Returns CertChecker's finger flag after init, with no argument to pick an account.
        return CertChecker.isFingerOn();
    }

    /**
     * 清空证书数据
     *
     * @param context
     */
    @Override
    public String clearCert(Context context) {
        if (checkParamIsEmpty(null, context)) {
            // "" for a missing context; otherwise whatever CertChecker.clearCert returns.
            return "";
        }
        init(context);
        return CertChecker.clearCert(context);
    }

    /**
     * Turns any NetBean, whether from the network or built locally, into UserBean JSON; with a
     * null callback the result is dropped.
     */
    private void callbackUserBean(NetBean netBean, YWXListener callback) {
        UserBean userBean = new UserBean();
        userBean.setValues(netBean);
        String res = userBean.toJson();
        if (callback != null) {
            callback.callback(res);
        }
    }


    @Override
    public String setServerUrl(EnvType envType) {
        // Returns null for a missing env type; otherwise the URL EnvCheck maps to that type.
        if (checkParamIsEmpty(null, envType)) {
            return null;
        }
        // Updates the live value in GlobalValue and also saves it through AppConfig.
        GlobalValue.getInstance().setEnvType(envType);
        AppConfig.getInstance().saveEnvType(envType);
        String url = EnvCheck.getUrlByEnvType(envType);
        return url;
    }

    @Override
    public void setServerUrlForCustomize(String serverUrl) {
        if (checkParamIsEmpty(null, serverUrl)) {
            return;
        }
        // Ensures the stored base ends with a slash: "host/api" is stored as "host/api/", and
        // "host/api/" is kept as given.
        if (serverUrl.endsWith("/")) {
            GlobalValue.getInstance().setEnvUrl(serverUrl);
        } else {
            GlobalValue.getInstance().setEnvUrl(serverUrl + "/");
        }
        // The type switches to CUSTOMIZE only after the URL is stored, and it is saved the same
        // way as in setServerUrl.
        GlobalValue.getInstance().setEnvType(EnvType.CUSTOMIZE);
        AppConfig.getInstance().saveEnvType(EnvType.CUSTOMIZE);
    }

    @Override
    public void bindingEnv(List<EnvType> types) {
        // types must not be null, since size() is called on it. A one-element list stores []
        // instead, so isBindingEnv then returns false.
        if (types.size() < 2) {
            GlobalValue.getInstance().setBindingEnv(new ArrayList<EnvType>());
            return;
        }
        GlobalValue.getInstance().setBindingEnv(types);
    }


    @Override
    public FingerSignState getFingerSignState(Context context) {
        //初始化
        init(context);
        return CertChecker.getFingerState(context);
    }

    @Override
    public void showCertActivity(final Activity context, final String clientId, final String acctId, final YWXListener callback) {
        //初始化
        init(context, clientId);
        CertChecker.showCertActivity(context, clientId, acctId, callback);
    }

    @Override
    public void getUserInfo(Context context, String azId, final YWXListener callback) {
        if (checkParamIsEmpty(callback, context, azId)) {
            return;
        }
        //初始化
        init(context, azId);

        // Request model bound to this context, used for the user-info request below.
        CoreModel innerModel = InnerModelHolder.getInstance(context);

        // Without a local certificate no request is sent. The callback still gets UserBean JSON,
        // built from a NetBean with status "1001" and the CERT_NOT_EXISTS hint.
        if (CertChecker.hasCert(context)) {
            final DoctorUrl doctorUrl = DoctorUrl.getInstance(context);
            String path = doctorUrl.getUserInfo();
            Map<String, Object> params = new HashMap<>();
            // The user and open ids come from UserInfo, and the clientId is the azId argument.
            params.put("userId", UserInfo.getUserId());
            params.put("openId", UserInfo.getOpenId());
            params.put("clientId", azId);

            innerModel.request(path, params, new INet() {
                @Override
                public void callback(NetBean netBean) {
                    // The response reaches the caller as JSON through callbackUserBean, on
                    // whichever thread INet calls back on.
                    callbackUserBean(netBean, callback);

                }
            });
        } else {
            NetBean n = new NetBean();
            n.setStatus("1001");
            n.setMessage(ErrorHint.CERT_NOT_EXISTS);
            callbackUserBean(n, callback);
        }
    }
}
