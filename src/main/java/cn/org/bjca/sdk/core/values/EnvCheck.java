package cn.org.bjca.sdk.core.values;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;

/**
 * 各环境的服务地址。PUBLIC、INTEGRATE 用 setServerUrl 设的地址；未设时每次取系统属性 bjca.server.url
 * 或环境变量 BJCA_SERVER_URL，否则为本机 http://localhost:8620/；CUSTOMIZE 用 setServerUrlForCustomize 设的地址。
 */
public final class EnvCheck {

    private static final String DEFAULT_SERVER_URL = "http://localhost:8620/";

    private static String serverUrl;

    private EnvCheck() {
    }

    public static String getUrlByEnvType(EnvType envType) {
        if (envType == EnvType.CUSTOMIZE) {
            // Used as GlobalValue holds it, with no trailing slash added.
            return GlobalValue.getInstance().getEnvUrl();
        }
        return getServerUrl();
    }

    public static String getServerUrl() {
        String url = serverUrl;
        // While unset, the property and environment are read again on every call, so the result
        // can change between calls.
        return url != null ? url : withSlash(initialServerUrl());
    }

    public static void setServerUrl(String url) {
        // Null or "" is ignored, and the current address is kept.
        if (!TextUtils.isEmpty(url)) {
            serverUrl = withSlash(url);
        }
    }

    private static String initialServerUrl() {
        String url = System.getProperty("bjca.server.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("BJCA_SERVER_URL");
        }
        if (url == null || url.isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        return url;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
