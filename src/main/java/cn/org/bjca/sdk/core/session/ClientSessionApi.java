package cn.org.bjca.sdk.core.session;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动签名会话：查询与停止。
 */
public final class ClientSessionApi {

    private ClientSessionApi() {
    }

    public static void queryClientInfo(Context context, String token, final YWXListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        NetManage.post(AppConfig.getInstance().getClientInfoUrl(), map, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // Passes the whole reply, data included, to the caller.
                listener.callback(netBean.toJson());
            }
        });
    }

    public static void logout(Activity context, String firmId, String clientId, final YWXListener listener, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("firmId", firmId);
        map.put("clientId", clientId);
        map.put("token", token);
        NetManage.post(AppConfig.getInstance().getLogoutUrl(), map, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // data is dropped, so the caller gets only status and message because Gson omits
                // null fields.
                netBean.setData(null);
                listener.callback(netBean.toJson());
            }
        });
    }
}
