package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

/**
 * 服务地址配置：地址 = 当前环境的服务地址（EnvCheck）+ 接口路径。所选环境（和自定义地址）保存在
 * "yiWangXinConfig" 中，进程重启后首次 init 时恢复。
 */
public final class AppConfig {

    private static final String PREFS_NAME = "yiWangXinConfig";
    private static final String KEY_ENV_TYPE = "envType";
    private static final String KEY_ENV_URL = "envUrl";

    private static AppConfig instance;

    private Context context;
    private boolean restored = false;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so no Activity is held by this singleton.
        this.context = context.getApplicationContext();
        // Only the first init restores from storage, so later init calls do not undo an
        // environment chosen at runtime.
        if (restored) {
            return;
        }
        restored = true;
        SharedPreferences prefs = getPrefs();
        String saved = prefs.getString(KEY_ENV_TYPE, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            // An unknown saved name throws here and is ignored, leaving the current environment in
            // place.
            EnvType envType = EnvType.valueOf(saved);
            if (envType == EnvType.CUSTOMIZE) {
                String url = prefs.getString(KEY_ENV_URL, "");
                // A custom type with no saved url restores nothing, not even the type.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // The url is set before the type, so it is already present when the type becomes
                // CUSTOMIZE.
                GlobalValue.getInstance().setEnvUrl(url);
            }
            GlobalValue.getInstance().setEnvType(envType);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void saveEnvType(EnvType envType) {
        // Marks restoration as done, so a first init after this does not replace the chosen
        // environment with the stored one.
        restored = true;
        if (context == null) {
            context = GlobalValue.getInstance().getContext();
        }
        // With no context from init or GlobalValue, nothing is saved.
        if (context == null || envType == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_ENV_TYPE, envType.name());
        // For other types the stored envUrl is left untouched.
        if (envType == EnvType.CUSTOMIZE) {
            editor.putString(KEY_ENV_URL, GlobalValue.getInstance().getEnvUrl());
        }
        // commit writes synchronously, so the choice is on disk when this returns.
        editor.commit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String url(String path) {
        // Plain concatenation with no separator added. The base address must end with "/" for
        // paths like "v3/cert/detail".
        return EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType()) + path;
    }

    /** POST {phoneNum, type}：发送短信验证码，data {userId, bjcaUserId, szyxUserId} */
    public String getSendSmsUrl() {
        return url("v3/user/sendSmsCode");
    }

    /** GET ?phone&type=certDown&firmId：证书下载信息，data {list: [{agreementName, agreementUrl}]} */
    public String getCertDownUrl() {
        return url("v3/cert/downInfo");
    }

    /** POST {pin, userId, verifyCode, clientId}：校验验证码、设置签名密码并签发证书，data {stampPic} */
    public String getVerifyUrl() {
        return url("v3/cert/activate");
    }

    /** POST {userId, clientId, firmId}：证书详情，data 为 CertBean 的字段 */
    public String getSignListUrl() {
        return url("v3/cert/detail");
    }

    /** POST {firmId}：用户业务信息，data {phone, enableCertUpdate} */
    public String getFirmListUrl() {
        return url("v3/user/firmInfo");
    }

    /** POST {clientId, orderFirmId, signDataIdList, userId, pin}：签署数据列表 */
    public String getSignDataOrderStampUrl() {
        return url("v3/sign/signDataOrderStamp");
    }

    /** POST {clientId, orderFirmId, signDataIdList, userId, pin}：批量签署 */
    public String getSignDataOrderUrl() {
        return url("v3/sign/signDataOrder");
    }

    /** POST {pin}：校验签名密码 */
    public String getPinVerifyUrl() {
        return url("v3/pin/verify");
    }

    /** POST {sysTag, firmId, pin}：企业自动签署 */
    public String getSysTagSignUrl() {
        return url("v3/sign/sysTag");
    }

    /** POST {clientId, uuid, pin, grantOpenId, grantUserName}：按 uuid 签署 */
    public String getSignByUuidUrl() {
        return url("v3/sign/uuid");
    }

    /** GET：授权人列表，data {granted} */
    public String getGrantedListUrl() {
        return url("v3/oauth/grantedList");
    }

    /** POST：授权签名（单条 {uniqueId, timestamp, userId}，授权 {pin, firmId, timeOut, grantedUserId}） */
    public String getSignUrl() {
        return url("v3/sign/auth");
    }

    /** POST {uniqueIdList, timestamp, userId}：批量授权签名 */
    public String getBatchSignUrl() {
        return url("v3/sign/authBatch");
    }

    /** POST {stampPic, firmId, userId}：上传手写签章 */
    public String getStampUploadUrl() {
        return url("v3/stamp/upload");
    }

    /** POST {token}：自动签名信息 */
    public String getClientInfoUrl() {
        return url("v3/session/clientInfo");
    }

    /** POST {firmId, clientId, token}：停止自动签名 */
    public String getLogoutUrl() {
        return url("v3/session/logout");
    }
}
