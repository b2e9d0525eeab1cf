/*
 * Holds one process-wide store of SDK state: the user's PIN and the two flags that decide whether
 * it is remembered, the environment type and base URL, the certificate environment, the client id,
 * and per-signing temporary data. initLocalData must run first: it saves or restores the client id
 * through PreferenceHelper, keeps the application context, and builds the shared header map in
 * NetHeaderManager. setEnvType re-initialises DoctorUrl only after that context exists.
 */
package cn.org.bjca.sdk.core.inner.values;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.bean.TempBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.manage.PreferenceHelper;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */
public final class GlobalValue {

    /**
     * Application context set by initLocalData. It stays null until then, and setEnvType checks it
     * before touching DoctorUrl.
     */
    private Context mContext;
    // 获取私钥密码框的信息
    private String userPin;
    // 是否在每次填写验证码的时候显示保持密码选框
    private boolean tipSavePin = true;
    // 是否本次需要保持密码
    private boolean needSavePin = false;
    /**当前环境类型*/
    private EnvType envType = EnvType.PUBLIC;
    private ActionbarBean actionBarBean;
    //私钥证书，签名时候临时缓存状态
    private TempBean tempBean;
    /**绑定过的环境记录*/
    private List<EnvType> bindingEnv = new ArrayList<>();
    private String envUrl = "https://www.51trust.com/";
    private String clientId;
    /**这个属性等于true的时候不显示loading视图*/
    public static boolean hideSignLoading = false;
    /**这个属性表示签名的结果是一个list还是一张图这个属性对应字符串：list object*/
    public String submitSignResultType = "list";
    private CertEnvType mCertEnvType = CertEnvType.DOCTOR;

    private static GlobalValue mGlobalValue;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating an instance.
     */
    public static GlobalValue getInstance() {
        if (mGlobalValue == null) {
            synchronized (GlobalValue.class) {
                if (mGlobalValue == null) {
                    mGlobalValue = new GlobalValue();
                }
            }
        }
        return mGlobalValue;
    }

    public String getUserPin() {
        return userPin;
    }

    public boolean isTipSavePin() {
        return tipSavePin;
    }

    public boolean isNeedSavePin() {
        return needSavePin;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public String getEnvUrl() {
        return envUrl;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setTipSavePin(boolean tipSavePin) {
        this.tipSavePin = tipSavePin;
    }

    public void setNeedSavePin(boolean needSavePin) {
        this.needSavePin = needSavePin;
    }

    /**
     * Before initLocalData has set the context, the type is stored but DoctorUrl.initUrl is not
     * called.
     */
    public void setEnvType(EnvType envType) {
        this.envType = envType;
        if(mContext != null){
            DoctorUrl.getInstance(mContext).initUrl();
        }
    }

    public void setEnvUrl(String envUrl) {
        this.envUrl = envUrl;
    }

    /**
     * 获取证书环境
     */
    public CertEnvType getCertEnvType() {
        return mCertEnvType;
    }


    /**
     * 设置证书环境
     * @return 实际设置生效后的证书环境
     */
    public CertEnvType initCertEnvType(CertEnvType mCertEnvType) {
        this.mCertEnvType = mCertEnvType;
        return mCertEnvType;
    }

    /**
     * 设置证书环境，序号越界时使用 DOCTOR
     * @return 实际设置生效后的证书环境
     */
    public CertEnvType initCertEnvType(int ordinal) {
        // Out-of-range input falls back to DOCTOR: with N constants, ordinal -1 or N gives DOCTOR,
        // while ordinal 0 gives the first constant.
        CertEnvType mCertEnvType = CertEnvType.DOCTOR;
        int i = CertEnvType.values().length;
        if(ordinal >=0 && ordinal < i){
            mCertEnvType = CertEnvType.values()[ordinal];
        }
        // Delegates so both overloads store the value the same way and return what was actually
        // stored.
        return initCertEnvType(mCertEnvType);
    }

    /**
     * 保存或读取 clientId，并初始化网络请求公共头
     */
    public void initLocalData(Context context, String cid) {
        // A non-empty id overwrites the saved one, and a null or empty id reads the saved one
        // back. For example, a first call with "abc" saves it, and a later call with "" restores
        // "abc".
        if(!TextUtils.isEmpty(cid)){
            PreferenceHelper.putValue("clientId", cid);
        }else{
            cid = PreferenceHelper.getString("clientId");
        }
        // Keeps the application context, so a short-lived Activity passed in is not held by the
        // singleton.
        this.mContext = context.getApplicationContext();
        setClientId(cid);
        // Passes the resolved id and the caller's original context. Each call rebuilds the header
        // map from scratch.
        NetHeaderManager.getStance().initHeaderCommon(context, cid);
    }


    public boolean shouldRememberPin() {
        // All three conditions must hold. With both flags true but userPin "", the result is
        // false.
        return tipSavePin && needSavePin && !TextUtils.isEmpty(userPin);
    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public ActionbarBean getActionBarBean() {
        return actionBarBean;
    }

    public void setActionBarBean(ActionbarBean actionBarBean) {
        this.actionBarBean = actionBarBean;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this state.
     */
    public List<EnvType> getBindingEnv() {
        return bindingEnv;
    }

    public void setBindingEnv(List<EnvType> bindingEnv) {
        this.bindingEnv = bindingEnv;
    }

    public TempBean getTempBean() {
        return tempBean;
    }

    public void setTempBean(TempBean tempBean) {
        this.tempBean = tempBean;
    }
}
