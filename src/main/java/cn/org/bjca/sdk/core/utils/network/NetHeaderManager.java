/*
 * Builds the HTTP header map shared by network requests. initHeaderCommon fills in the device and
 * client fields once. getNetHeaderMap adds the user id, crossTag, a fresh timestamp and an MD5
 * signature to that same map and returns it. Because the map is static and created only in
 * initHeaderCommon, initHeaderCommon (called through GlobalValue.initLocalData) must run before
 * getClientId, getNetHeaderMap or setClientId have anything to work on.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.utils.DeviceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetHeaderManager {
    private static final String SIGN_KEY = "<SIGN_KEY>";
    private static NetHeaderManager stance;
    /**
     * Replaced on each initHeaderCommon call. getNetHeaderMap hands out this same instance, so
     * every caller sees and shares the latest entries.
     */
    private static Map<String, String> netHeaderCommonMap;

    private NetHeaderManager() {
    }

    public static NetHeaderManager getStance() {
        if (stance == null) {
            synchronized (NetHeaderManager.class) {
                if (stance == null) {
                    stance = new NetHeaderManager();
                }
            }
        }
        return stance;
    }

    public String getClientId() {
        return netHeaderCommonMap.get("clientId");
    }

    /**
     * 为每次网络请求生成签名
     */
    public Map<String, String> getNetHeaderMap() {
        long timeLong = new Date().getTime();
        // Hashes "timeStamp=" followed by the millisecond time and SIGN_KEY. At time 1000 the
        // input is "timeStamp=1000" plus the key, and the same 1000 goes in the timeStamp header.
        String sign = DeviceUtil.getMd5Value(String.format("timeStamp=%s%s", timeLong + "", SIGN_KEY));

        String userid = UserInfo.getUserId();
        netHeaderCommonMap.put("userId", userid);
        // String concatenation turns the value into text, so a null becomes the string "null".
        netHeaderCommonMap.put("crossTag", UserInfo.getCrossTag() + "");
        netHeaderCommonMap.put("sign", sign);
        netHeaderCommonMap.put("timeStamp", timeLong + "");
        return netHeaderCommonMap;
    }


    /**
     * 为客户端初始化Header中公共的项目
     * 在SDK启动时进行调用
     */
    public void initHeaderCommon(Context context, String clientId) {
        // A new map drops the earlier per-request entries and any clientId stored through
        // setClientId.
        netHeaderCommonMap = new HashMap<String, String>();

        netHeaderCommonMap.put("deviceType", "01");
        netHeaderCommonMap.put("version", "4.1.0");
        netHeaderCommonMap.put("clientId", clientId);

        String deviceId = DeviceUtil.getDeviceId(context);
        netHeaderCommonMap.put("deviceId", deviceId);

        String phoneModel = Build.MODEL;
        netHeaderCommonMap.put("phoneModel", phoneModel);

        String phoneVersion = Build.VERSION.RELEASE;
        netHeaderCommonMap.put("phoneVersion", phoneVersion);

        String phoneBrand = Build.BRAND;
        netHeaderCommonMap.put("phoneBrand", phoneBrand);
    }

    public void setClientId(String clientId) {
        // Ignores an empty id and does nothing before initialisation, so the clientId from
        // initHeaderCommon stays.
        if (!TextUtils.isEmpty(clientId) && netHeaderCommonMap != null) {
            netHeaderCommonMap.put("clientId", clientId);
        }
    }
}
