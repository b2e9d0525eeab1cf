package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.List;

/**
 * SDK 对外接口，由 SDKYWXManager 实现。
 */
public interface SdkInterface {

    /**
     * Methods taking a YWXListener report their outcome through it as a JSON string. Methods
     * returning a value answer directly.
     */
    void showCertActivity(Activity context, String accountId, YWXListener callback);

    void showCertActivity(Activity context, String clientId, String acctId, YWXListener callback);

    void startOauthLogin(Activity context, String accountId, String odcFirmId, String contextId, String appId, YWXListener callback);

    void alterFingerSignState(Context context, FingerSignState fingerState, YWXListener callback);

    void qrDispose(Activity context, String azId, String pdfId, YWXListener callback);

    void qrDispose(Activity activity, String azId, String jwt, boolean canFinger, YWXListener callback);

    String getStampPic(Context context);

    void signForSignAuto(Activity context, String azId, String accountId, YWXListener callback);

    void stopSignAuto(Activity context, String azId, String acctId, YWXListener callback);

    void signAutoInfo(Activity context, String token, YWXListener callback);

    void setLanguage(String language);

    boolean clearPin(Context context);

    /**
     * period is a day count. ErrorHint.PIN_KEEP_DAY_ERROR states the 1 to 60 range.
     */
    void keepPin(Activity activity, String azId, int period, YWXListener callback);

    void showPinWindow(Activity activity, String acctId, YWXListener callback);

    void hidePinWindow(YWXListener callback);

    void certUpdate(Activity context, String appId, YWXListener listener);

    void certDown(Activity context, String appId, String acctId, YWXListener listener);

    void certResetPin(Activity context, String appId, YWXListener listener);

    String getVersion();

    String getOpenId(Context context);

    /**
     * The bean's colours use the "#RRGGBB" form described on ActionbarBean.
     */
    void changeActionBar(ActionbarBean bean);

    /**
     * ErrorHint.SIGN_BATCH_LIMIT_NUMBER is the message for too many docs in one call.
     */
    void sign(Activity context, String acctId, List<String> docs, YWXListener callback);

    EnvType getServerEnvType();

    boolean isBindingEnv();

    void drawStamp(Activity activity, String acctId, YWXListener callback);

    void initCertEnvType(CertEnvType certEnvType);

    boolean existsStamp(Context context);

    boolean existsCert(Context context);

    boolean existsCert(Context context, String acctId);

    boolean isPinExempt(Context context);

    String clearCert(Context context);

    String setServerUrl(EnvType envType);

    /**
     * The custom address goes with EnvType.CUSTOMIZE, whose url AppConfig also stores.
     */
    void setServerUrlForCustomize(String serverUrl);

    void bindingEnv(List<EnvType> types);

    FingerSignState getFingerSignState(Context context);

    void getUserInfo(Context context, String azId, YWXListener callback);
}
