/*
 * Runs one signing request. A start method records the mode in signType (10 to 13) and that mode's
 * inputs, then beginSign stores the context and listener, builds a fresh SignHandler and passes
 * that handler to PinManager.verifyFingerprint. Results come back as Messages on the handler. A
 * PIN message makes dispatchPin post the request that signType selects, and each network callback
 * posts its NetBean back as 8205 or 8206, so the listener is called from the handler's thread. All
 * steps share the instance fields, and the start methods overwrite only the fields they set, so
 * firmId or sysTag from an earlier call on the same instance stays in place.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.bean.OAuthGrantedListBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签署协议相关类
 */
public final class SignFlow {

	private Context context;
	private SignHandler handler;

	private int signType;// 10=签署列表并附带印模 11=批量签署 12=sysTag签署 13=uuid签署

	private String clientId;

	private String sysTag;
	private String firmId;
	private String uuid;
	private String grantOpenId;
	private String grantUserName;
	private List<String> signDataIdList;

	private YWXListener listener;

	/**
	 * Routes messages by what: 8101 passes msg.obj to dispatchPin as the PIN, 8102 and 8103 report
	 * a cancel with status "3000", 8205 goes to finishWithResult, 8206 to finishWithNetBean and
	 * 8109 to notifyNetBean; after detach every message is dropped.
	 */
	public static class SignHandler extends Handler {

		private SignFlow activity; 

		public SignHandler(SignFlow activity,YWXListener listener) {
			this.activity = activity;
		}
 
		/**
		 * 取消绑定
		 */
		public void detach() {
			this.activity = null;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("TAG", "SignMessage = msg =" + msg.what);
			// The loading dialog is closed for every message before the detached check, so it
			// closes even after the flow has finished.
			DialogUtils.closeLoading();
			// The local copy keeps the flow for the rest of this call even if detach runs during
			// it.
			SignFlow activity = this.activity;
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 8101: {
				// 取得PIN码
				Object obj = msg.obj;
				// A null PIN is ignored, so the flow keeps waiting and the listener is not called.
				if (obj != null) {
					String pin = String.valueOf(obj);
					applyPin(activity, pin);
				}
				break;
			}
			case 8102:
			case 8103 : {
				ResultBean rb = new ResultBean("3000","\u7528\u6237\u53d6\u6d88\u64cd\u4f5c");
				forwardResultBean(activity,rb);
				break;}
			case 8205:
				NetBean _netBean = (NetBean) msg.obj;
				relayNetBeanResult(activity,_netBean);
				break;
			case 8206:
				forwardNetBean(activity,(NetBean) msg.obj);
				break;
			case 8109:
				NetBean netBean = (NetBean) msg.obj;
				relayNetBean(activity,netBean);
				break;
			}

		}
	}

	public static void startSign(SignFlow signFlow,Context context, String uniqueId, YWXListener listener) {
		signFlow.beginSign(context, uniqueId, listener);
	}

	public static SignHandler getHandler(SignFlow signFlow) {
		return signFlow.handler;
	}

	public static List getSignDataIdList(SignFlow signFlow) {
		return signFlow.signDataIdList;
	}
	/**
	 * 签署指定协议
	 * 
	 * @param uuid
	 *            协议Id
	 * @param grantOpenId
	 *            过户用户 OpenId
	 */
	public void startSignByUuid(Context context, String clientId, String uuid, String grantOpenId, String grantUserName, YWXListener listener) {
		// Mode 13 posts to the sign-by-uuid URL, which also carries the grant values when they are
		// non-empty.
		signType = 13;
		this.uuid = uuid;
		this.grantOpenId = grantOpenId;
		this.grantUserName = grantUserName;
		beginSign(context, clientId, listener);
	}

	/**
	 * 签署多个指定协议
	 *
	 * @param signDataIdList
	 *            协议Id 列表
	 */
	public void startSignDataList(Context context, String clientId, String firmId, List<String> signDataIdList, YWXListener listener) {
		this.firmId = firmId;
		this.signDataIdList = signDataIdList;
		signType = 10;
		beginSign(context, clientId, listener);
	}

	/**
	 * 签署指定协议
	 *
	 * @param uuid
	 *            协议Id
	 */
	public void startSignWithGrant(final Context context, final String clientId, final String uuid, boolean doAuth, final YWXListener listener) {
		// With doAuth set, the granted list is fetched first. A non-empty list goes to the
		// listener as status 2003 together with the uuid and stops there. An empty or null list
		// goes on to signing, and a reply that fails its check is returned as it came. Without
		// doAuth, signing starts at once.
		signType = 13;
		this.uuid = uuid;
		//不过户
		this.grantOpenId = "";
		this.grantUserName = "";
		if (doAuth) {
			NetManage.get(AppConfig.getInstance().getGrantedListUrl(), null, new INet() {

				@Override
				public void callback(NetBean netBean) {
					if (netBean.check()) {
						if (netBean.getDataBean().getGranted() != null && netBean.getDataBean().getGranted().size() > 0) {
							netBean.setStatus("2003");
							netBean.setMessage("需要选择登录人信息");
							OAuthGrantedListBean oglb = new OAuthGrantedListBean();
							oglb.setUuid(uuid);
							oglb.setGranted(netBean.getDataBean().getGranted());
							netBean.setData(oglb);
							listener.callback(netBean.toJson());

						} else {
							startSign(SignFlow.this, context, clientId, listener);
						}
					} else {
						listener.callback(netBean.toJson());
					}

				}

			});
		} else {
			beginSign(context, clientId, listener);
		}

	}

	/**
	 * 批量签署
	 * 
	 * @param signDataIdList
	 *            需要签署的协议的 Id List
	 */
	public void startSignBatch(Context context, String clientId, List<String> signDataIdList, YWXListener listener) {
		signType = 11;
		this.signDataIdList = signDataIdList;
		beginSign(context, clientId, listener);
	}

	/**
	 * 企业自动签批
	 * 
	 * @param systemTag
	 *            系统标识
	 */
	public void startSignSysTag(Context context, String clientId, String firmId, String systemTag, YWXListener listener) {
		signType = 12;
		this.sysTag = systemTag;
		this.firmId = firmId;
		beginSign(context, clientId, listener);
	}

	private void beginSign(Context context, String clientId, YWXListener listener) {
		// initialize must run first, because it creates the handler that PinManager receives.
		initialize(context, clientId, listener);
		PinManager.verifyFingerprint(this.context, handler);
	}

	private void initialize(Context context, String clientId, YWXListener listener) {
		this.context = context;
		this.listener = listener;
		this.clientId = clientId;
		this.clientId = clientId;
		// A fresh handler is created for each start and bound to this flow; finishCallback later
		// detaches it.
		handler = new SignHandler(this, this.listener);
	}

	private void dispatchPin(String pin) {
		Log.e("TAG", "backPin");
		// Loading is shown unless GlobalValue.hideSignLoading is set; SignHandler closes it on the
		// next message it receives.
		if (GlobalValue.hideSignLoading == false) {
			DialogUtils.showLoading(context);
		}
		// A signType outside 10 to 13 sends nothing, so no result reaches the listener.
		switch (signType) {
			case 10:
				sendSignDataOrderStamp(pin);
				break;
			case 11:
				sendSignDataOrder(pin);
				break;
			case 12:
				sendSysTagSign(pin);
				break;
			case 13:
				sendUuidSign(pin);
				break;
			default:
				break;
		}
	}

	/**
	 * 签署协议列表，成功时附带印模和协议Id列表
	 */
	private void sendSignDataOrderStamp(String pin) {
		Map map = new HashMap();
		map.put("clientId", clientId);
		// orderFirmId is added only for a non-empty firmId; for example, null or "" leaves the key
		// out.
		if (!TextUtils.isEmpty(this.firmId)) {
			map.put("orderFirmId", this.firmId);
		}
		map.put("signDataIdList", signDataIdList);
		map.put("userId", UserInfo.getUserId());
		// The PIN is always sent encrypted by PinManager, never as entered.
		map.put("pin", PinManager.encryptPin(pin));
		NetManage.post(AppConfig.getInstance().getSignDataOrderStampUrl(), map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				DialogUtils.closeLoading();
				// On success, the reply's data is replaced with the stored stamp picture and the
				// requested id list before it is handed on.
				if (netBean.check()) {
					DataBean dataBean = new DataBean();
					dataBean.setStampPic(StampPicStore.getInstance().getStampPic());
					dataBean.setUniqueIds((List<String>) getSignDataIdList(SignFlow.this));
					netBean.setData(dataBean);
				}
				// Posting to the handler moves the result onto the handler's thread, where 8205
				// leads to finishWithResult.
				Message msg = getHandler(SignFlow.this).obtainMessage();
				msg.what = 8205;
				msg.obj = netBean;
				getHandler(SignFlow.this).sendMessage(msg);

			}

		});
	}

	/**
	 * 批量签署协议列表
	 */
	private void sendSignDataOrder(String pin) {
		Map map = new HashMap();
		map.put("clientId", clientId);
		if (!TextUtils.isEmpty(this.firmId)) {
			map.put("orderFirmId", this.firmId);
		}
		map.put("signDataIdList", signDataIdList);
		map.put("userId", UserInfo.getUserId());
		map.put("pin", PinManager.encryptPin(pin));
		NetManage.post(AppConfig.getInstance().getSignDataOrderUrl(), map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				Message msg = getHandler(SignFlow.this).obtainMessage();
				msg.what = 8205;
				msg.obj = netBean;
				getHandler(SignFlow.this).sendMessage(msg);

			}

		});
	}

	/**
	 * 企业自动化签署
	 */
	private void sendSysTagSign(String pin) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sysTag", sysTag);
		// This request uses the key firmId, while the list requests use orderFirmId.
		if (!TextUtils.isEmpty(this.firmId)) {
			map.put("firmId", this.firmId);
		}
		map.put("pin", PinManager.encryptPin(pin));
		NetManage.post(AppConfig.getInstance().getSysTagSignUrl(), map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				Message msg = getHandler(SignFlow.this).obtainMessage();
				msg.what = 8205;
				msg.obj = netBean;
				getHandler(SignFlow.this).sendMessage(msg);

			}

		});
	}

	/**
	 * 按协议uuid签署
	 */
	private void sendUuidSign(String pin) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", clientId);
		map.put("uuid", uuid);
		map.put("pin", PinManager.encryptPin(pin));

		// Each grant value is sent only when it is neither null nor "", so a flow started with
		// startSignWithGrant sends neither.
		if (!(grantOpenId == null || "".equals(grantOpenId))) {
			map.put("grantOpenId", grantOpenId);
		}

		if (!(grantUserName == null || "".equals(grantUserName))) {
			map.put("grantUserName", grantUserName);
		}

		NetManage.post(AppConfig.getInstance().getSignByUuidUrl(), map, new INet() {

			@Override
			public void callback(NetBean netBean) {
				Message msg = getHandler(SignFlow.this).obtainMessage();
				// 8206 leads to finishWithNetBean, which returns the server reply itself rather
				// than a ResultBean.
				msg.what = 8206;
				msg.obj = netBean;
				getHandler(SignFlow.this).sendMessage(msg);

			}

		});
	}

	private void notifyResultBean(ResultBean resultBean) {
		finishCallback(resultBean.toJson());
	}

	private void notifyNetBean(NetBean netBean) {
		finishCallback(netBean.toJson());
	}

	private void finishWithResult(NetBean data) {
		// The reply's status and message are carried over. On a passing check they become "0" and
		// ErrorHint.SUCCESS, and the stamp picture and requested ids are added. Queued messages
		// are cleared afterwards, but the handler stays attached.
		ResultBean resultBean = new ResultBean(data.getStatus(), data.getMessage());
		if (data.check()) {
			resultBean.setStatus("0");
			resultBean.setMessage(ErrorHint.SUCCESS);
			resultBean.setStampPic(StampPicStore.getInstance().getStampPic());
			resultBean.setUniqueIds((List<String>) signDataIdList);
		}
		listener.callback(resultBean.toJson());
		handler.removeCallbacksAndMessages(null);
	}

	private void finishWithNetBean(NetBean netBean) {
		// A failing reply has its data cleared, so only its status and message reach the listener.
		if (!netBean.check()) {
			netBean.setData(null);
		}
		listener.callback(netBean.toJson());
	}

	private void finishCallback(String result) {
		// The listener is called first, then queued messages are removed and the handler is
		// detached, so any later message only closes the loading dialog.
		listener.callback(result);
		handler.removeCallbacksAndMessages(null);
		handler.detach();
	}

	/**
	 * SignHandler reaches the private finishers through these static relays, each forwarding to
	 * exactly one method.
	 */
	public static void relayNetBeanResult(SignFlow signFlow, NetBean netBean) {
		signFlow.finishWithResult(netBean);
	}

	public static void relayNetBean(SignFlow signFlow, NetBean netBean) {
		signFlow.notifyNetBean(netBean);
	}

	public static void forwardNetBean(SignFlow signFlow, NetBean netBean) {
		signFlow.finishWithNetBean(netBean);
	}

	public static void forwardResultBean(SignFlow signFlow, ResultBean netBean) {
		signFlow.notifyResultBean(netBean);
	}

	public static void applyPin(SignFlow signFlow, String pin) {
		signFlow.dispatchPin(pin);
	}

}
