/*
 * Gives the device a random identifier that is kept in preferences and cached in memory, and
 * offers a lower-case MD5 hex helper. getDeviceId reads the stored value once and creates and
 * stores a new one only when none exists. clearDeviceId drops both copies, so the next call makes
 * a fresh id. Both methods are synchronized on the class, so two first calls cannot create two
 * different ids.
 */
package cn.org.bjca.sdk.core.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.v3.manage.PreferenceHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备标识与摘要工具
 */
public final class DeviceUtil {

    private static String deviceId;

    private DeviceUtil() {
    }

    /**
     * 本机设备标识：首次生成后保存在 "deviceId" 中（下载证书时保留）。
     */
    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // A null context skips init and reads through PreferenceHelper in whatever state it
        // already has.
        if (context != null) {
            PreferenceHelper.init(context);
        }
        String saved = PreferenceHelper.getString("deviceId");
        if (TextUtils.isEmpty(saved)) {
            // 32 hex characters: a random UUID with its four hyphens removed.
            saved = UUID.randomUUID().toString().replace("-", "");
            PreferenceHelper.putValue("deviceId", saved);
        }
        deviceId = saved;
        return deviceId;
    }

    public static synchronized void clearDeviceId() {
        // Clears the memory copy and the stored copy, so the next getDeviceId makes and saves a
        // new id.
        deviceId = null;
        PreferenceHelper.remove("deviceId");
    }

    /**
     * 小写十六进制 MD5
     */
    public static String getMd5Value(String value) {
        // null gives an empty string, as does a platform without MD5.
        if (value == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask keeps each byte to two digits even when it is negative; 16 bytes give
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
