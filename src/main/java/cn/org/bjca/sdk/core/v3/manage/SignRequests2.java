package cn.org.bjca.sdk.core.v3.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.Map;

public class SignRequests2 {

	public static void queryFirmList(String firmId, final Handler handler) {
		String url = AppConfig.getInstance().getFirmListUrl();
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(firmId)) {
			map.put("firmId", firmId);
		}
		NetManage.post(url, map, new INet() {
			@Override
			public void callback(NetBean netBean) {
				Message msg = handler.obtainMessage();
				// The caller's handler must handle what=8004. The NetBean is in obj.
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
		// Null, empty and a single space all count as "no firm", and then firmId is left out of
		// the request.
		if (firmId == null || "".equals(firmId) || " ".equals(firmId)) {
		} else {
			map.put("firmId", firmId);
		}

		NetManage.post(url, map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				Message msg = handler.obtainMessage();
				// The caller's handler must handle what=8003, on the handler's own thread.
				msg.what = 8003;
				msg.obj = netBean;
				handler.sendMessage(msg);
			}
		});
	}


}
