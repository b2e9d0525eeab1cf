/*
 * Serves as the single entry object for certificate and signing operations; each operation takes
 * an Activity, ids and a YWXListener that receives a JSON result. Every call except
 * setIsHideSignLoading runs the same steps in order. checkParamIsEmpty reports 1003 for a missing
 * argument, and any extra check (phone format, batch size) reports its own code. init then loads
 * preferences and config for the client id, signing calls require a cert through enableSignP1, and
 * the work is handed to CertChecker, CertManage, GrantSigner or StampActivity.
 */
package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.CertResultBean;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.model.SignCallbacks;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.ValidatorUtil;
import cn.org.bjca.sdk.core.v3.activity.StampActivity;
import cn.org.bjca.sdk.core.v3.manage.CertChecker;
import cn.org.bjca.sdk.core.v3.manage.CertManage;
import cn.org.bjca.sdk.core.v3.manage.GrantSigner;

import java.util.List;

public class InnerSdkManager extends SdkBase implements InnerInterface {
    private static final String TAG = "SdkInterface";
    private static final int SIGN_BATCH_MAX_NUM = 100;
    public static InnerSdkManager mInnerSdkManager;

    private InnerSdkManager() {}

    /**
     * Creates the instance on the first call; the second null check inside the lock stops a thread
     * that waited on the lock from building another one.
     */
    public static InnerSdkManager get(){
        if(mInnerSdkManager == null){
            synchronized (InnerSdkManager.class){
                if(mInnerSdkManager == null){
                    mInnerSdkManager = new InnerSdkManager();
                }
            }
        }
        return (InnerSdkManager) mInnerSdkManager;
    }

    @Override
    public void certDown(Activity context, String clientId, String phone, String firmId, YWXListener listener) {
        // Only listener, context, clientId and phone are checked; firmId may be null or empty and
        // is passed on as it is.
        if (checkParamIsEmpty(listener, context, clientId, phone)) {
            return;
        }
        // The phone format is checked before init, so a bad number gets 1009 and leaves the config
        // untouched.
        if (!ValidatorUtil.isPhone(phone)) {
            ResultBean resultBean = new ResultBean("1009",
                    ErrorHint.PHONE_ERROR);
            listener.callback(resultBean.toJson());
            return;
        }
        init(context, clientId);
        new CertManage(context, listener).certDown(clientId, phone, firmId);
    }

    @Override
    public void certResetPin(Activity context, String clientId, String firmId,
                             YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId)) {
            return;
        }
        init(context, clientId);
        // clientId travels in CertChecker's phone parameter and comes back out as
        // CertManage.certResetPin's clientId; without a stored cert the listener gets 1001.
        CertChecker.certResetPinWithCert(context, clientId, firmId, listener);
    }

    @Override
    public void certUpdate(Activity context, String clientId, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId)) {
            return;
        }
        init(context, clientId);
        CertChecker.updateCert(context, clientId, firmId, listener);
    }

    @Override
    public void drawStamp(Activity context, String clientId, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId)) {
            return;
        }
        if (context == null || TextUtils.isEmpty(clientId) || listener == null) {
            throw new Error("参数不能为空");
        }
        init(context, clientId);
        // hasCert runs after init, so it reads the preferences and client id that were just
        // loaded.
        if (!CertChecker.hasCert(context)) {
            ResultBean resultBean = new CertResultBean("1001",
                    ErrorHint.CERT_NOT_EXISTS);
            listener.callback(resultBean.toJson());
            return;
        }
        // The Intent carries only strings, so the activity and listener are placed in the
        // SignCallbacks singleton before StampActivity starts.
        SignCallbacks.getInstance().setActivity(context);
        SignCallbacks.getInstance().setListener(listener);
        Intent intent = new Intent(context, StampActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("firmId", firmId);
        intent.putExtra("userId", UserInfo.getUserId());
        context.startActivity(intent);
    }

    @Override
    public void setIsHideSignLoading(boolean isHide) {
        // This is a static flag, so it holds for every later sign call in the process.
        GlobalValue.hideSignLoading = isHide;
    }

    @Override
    public void signForSignAuto(Activity context, String clientId, String userId, String signTag, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId, userId)) {
            return;
        }
        init(context, clientId);
        if (!enableSignP1(context, listener)) {
            return;
        }
        // The arguments shift: clientId fills signAutoActivity's firmId slot, userId its clientId
        // slot and signTag its data slot.
        CertChecker.signAutoActivity(context, clientId, userId, signTag, listener);
    }

    @Override
    public void signForTeam(Activity context, String clientId, List<String> signDataList, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId, signDataList)) {
            return;
        }
        // The cap is checked before init: 100 items pass, while 101 get 1006 with the limit
        // formatted into the message. An empty list has already failed as 1003.
        if (signDataList.size() > SIGN_BATCH_MAX_NUM) {
            ResultBean resultBean = new ResultBean("1006",
                    String.format(ErrorHint.SIGN_BATCH_LIMIT_NUMBER, SIGN_BATCH_MAX_NUM));
            listener.callback(resultBean.toJson());
            return;
        }
        init(context, clientId);
        if (!enableSignP1(context, listener)) return;
        CertChecker.signTeamActivity(context, clientId, signDataList, listener);
    }

    @Override
    public void signWithFirmId(Activity context, String clientId, String firmId, List<String> signDataList, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId, signDataList)) {
            return;
        }
        if (signDataList.size() > SIGN_BATCH_MAX_NUM) {
            ResultBean resultBean = new ResultBean("1006",
                    String.format(ErrorHint.SIGN_BATCH_LIMIT_NUMBER, SIGN_BATCH_MAX_NUM));
            listener.callback(resultBean.toJson());
            return;
        }
        init(context, clientId);
        if (!enableSignP1(context, listener)) return;
        CertChecker.signDataList(context, clientId, firmId, signDataList, listener);
    }

    @Override
    public void sureGrantSign(Activity context, String userId, String firmId, String phone, int timeOut, YWXListener listener) {
        // timeOut is boxed to an Integer, which checkParamIsEmpty tests only for null, so any int
        // passes, including 0 or a negative value.
        if (checkParamIsEmpty(listener, context, userId, firmId, phone, timeOut)) {
            return;
        }
        // userId is the client id given to init, and phone becomes GrantSigner's grantedUserId.
        init(context, userId);
        GrantSigner gSigner = new GrantSigner();
        gSigner.requestSign(context, userId, firmId, phone, timeOut, listener);
    }

    @Override
    public void stopSignAuto(Activity context, String phone, String clientId, String signTag, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, phone)) {
            return;
        }
        // clientId is passed to init as the client id, and the phone is passed to stopAutoSign in
        // the firmId slot.
        init(context, clientId);
        if (!enableSignP1(context, listener)) return;
        // signTag reaches ClientSessionApi.logout as its token argument.
        CertChecker.stopAutoSign(context, phone, clientId, listener, signTag);
    }
}
