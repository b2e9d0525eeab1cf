/*
 * Each request goes through NetManage.post with a URL from AppConfig, and most carry the logged-in
 * user's id from UserInfo. The two auth methods call CertChecker.signTeamWithCert only when
 * NetBean.check passes; otherwise they forward the NetBean JSON to the listener. The two queries
 * pass their NetBean unchanged to the caller's Handler as a Message, 8004 for firms and 8003 for
 * signs, and the caller has to inspect it.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts sign authorizations to the server and, once the server accepts them, moves on to
 * certificate signing. It also queries the firm list and the sign list.
 */
class SignRequests {

    public static void postSingleSign(String uniqueId, String timeSpan, INet listener) {
        String host = AppConfig.getInstance().getSignUrl();

        Map<String, String> map = new HashMap<String, String>();
        map.put("uniqueId", uniqueId);
        map.put("timestamp", timeSpan);
        map.put("userId", UserInfo.getUserId());

        NetManage.post(host, map, listener);
    }

    public static void postBatchSign(List<String> uniqueIdList, String timeSpan, INet listener) {
        String host = AppConfig.getInstance().getBatchSignUrl();

        // A raw map is used because the values differ in type: the id list sits beside String
        // fields.
        Map map = new HashMap<>();
        map.put("uniqueIdList", uniqueIdList);
        map.put("timestamp", timeSpan);
        map.put("userId", UserInfo.getUserId());

        NetManage.post(host, map, listener);
    }

    public static void authSingleSign(final Context context, final String appId, final String clientId, final String uniqueId, String timestamp, final YWXListener listener) {
        postSingleSign(uniqueId, timestamp, new INet() {
            @Override
            public void callback(NetBean netBean) {
                if (netBean.check()) {
                    // signTeamWithCert takes a list, so the single id is wrapped; the batch path
                    // below passes its list as given.
                    List<String> uniqueIdsSend = new ArrayList<String>();
                    uniqueIdsSend.add(uniqueId);
                    CertChecker.signTeamWithCert(context, appId, clientId, uniqueIdsSend, listener);
                } else {
                    listener.callback(netBean.toJson());
                }
            }
        });
    }

    public static void authBatchSign(final Context context, final String appId, final String clientId, final List<String> uniqueIdList, String timestamp, final YWXListener listener) {
        postBatchSign(uniqueIdList, timestamp, new INet() {
            @Override
            public void callback(NetBean netBean) {
                if (netBean.check()) {
                    CertChecker.signTeamWithCert(context, appId, clientId, uniqueIdList, listener);
                } else {
                    listener.callback(netBean.toJson());
                }
            }
        });
    }

	public static void queryFirmList(String firmId, final Handler handler) {
		String url = AppConfig.getInstance().getFirmListUrl();
		Map<String, String> map = new HashMap<String, String>();
		// firmId is sent only when non-empty; null or "" leaves it out.
		if (!TextUtils.isEmpty(firmId)) {
			map.put("firmId", firmId);
		}
		NetManage.post(url, map, new INet() {
			@Override
			public void callback(NetBean netBean) {
				// The handler gets the NetBean whether or not the request succeeded, and the
				// message is processed on the thread of the handler's looper.
				Message msg = handler.obtainMessage();
				msg.what = 8004;
				msg.obj = netBean;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 查询签署列表
	 */
	public static void querySignList(String clientId, String firmId, final Handler handler) {
		String url = AppConfig.getInstance().getSignListUrl();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", UserInfo.getUserId());
		map.put("clientId", clientId);
		// Stricter than queryFirmList: a single space also counts as no firm and is omitted, while
		// other blank strings are still sent.
		if (firmId == null || "".equals(firmId) || " ".equals(firmId)) {
		} else {
			map.put("firmId", firmId);
		}

		NetManage.post(url, map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				Message msg = handler.obtainMessage();
				msg.what = 8003;
				msg.obj = netBean;
				handler.sendMessage(msg);
			}
		});
	}


}
