package cn.org.bjca.sdk.core.values;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;

/**
 * 医生信息相关地址，随环境切换（initUrl）。
 */
public final class DoctorUrl {

    private static DoctorUrl instance;

    private String baseUrl;

    private DoctorUrl() {
        // The address is read once here. After an environment change, initUrl must be called
        // again.
        initUrl();
    }

    public static synchronized DoctorUrl getInstance(Context context) {
        if (instance == null) {
            instance = new DoctorUrl();
        }
        return instance;
    }

    public void initUrl() {
        baseUrl = EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType());
    }

    public String getUserInfo() {
        // Relies on baseUrl ending with "/". EnvCheck adds one except for CUSTOMIZE, which is used
        // as set.
        return baseUrl + "v3/user/info";
    }
}
