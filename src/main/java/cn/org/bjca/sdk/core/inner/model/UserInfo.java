/*
 * Static lookups of the current user's identifiers, each a single PreferenceHelper read by a fixed
 * key; init passes the Context on to PreferenceHelper so those reads have a store. Nothing here
 * writes the values.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.v3.manage.PreferenceHelper;

/**
 * 当前用户信息，取自下载证书时保存的数据（NetRequests.saveCertInfo）。
 */
public final class UserInfo {

    private UserInfo() {
    }

    public static void init(Context context) {
        PreferenceHelper.init(context);
    }

    /** 服务端用户 id */
    public static String getUserId() {
        return PreferenceHelper.getString("userId");
    }

    /** 用户在 CA 的 id，交给业务方用于发起签名 */
    public static String getOpenId() {
        return PreferenceHelper.getString("userIdbjca");
    }

    public static String getDnqzUserId() {
        return PreferenceHelper.getString("userIdszyx");
    }

    public static String getCrossTag() {
        return PreferenceHelper.getString("crossTag");
    }
}
