/*
 * Registers a signing job with the server for the current user, on a worker thread. run first asks
 * the server for the key state using the stored access token and rejects a frozen key. For clear
 * data it then checks that every item in the shared SIGN_DATA_LIST decodes as Base64, and it
 * requires a local certificate matching the algorithm and sign type. Only then does it post the
 * job, store the response JSON in SignetResultFactory.tmpResult and send message 2118 to
 * mainHandler. Any SignetApiException goes to AndroidUtil.handleException instead.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobRequest;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.enums.DataType;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.List;

public class AddSignJobIdRunnable implements CoreConstsInterface.BundleConsts,
		CoreConstsInterface.ServInterfaceConst, Runnable {

	private Context context = null;

	private Handler mainHandler = null;

	private Bundle bundle = null;

	/**
	 * 当前用户的标识
	 */
	private String msspID = null;

	/**
	 * 密钥已冻结
	 */
	private final String PIN_LOCKED = "PIN_LOCKED";

	public AddSignJobIdRunnable(Context context, Handler mainHandler,
			Bundle bundle) {
		this.context = context;
		this.mainHandler = mainHandler;
		this.bundle = bundle;

		// The user id is read once, at construction, so run does not see a change of current user
		// made after this point.
		this.msspID = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");

		// The progress dialog is shown here on the constructing thread, before run starts.
		DialogUtil.showProcessDialog(context);
	}

	@Override
	public void run() {

		try {

			// The same token authorises both the key-state query and the job request further down.
			String accessToken = CoreDataBaseDao.getDaoInstance(context)
					.getInfo(msspID, "_TOKEN");

			// 查询密钥状态
			GetKeyStateRequest getKeyStateRequest = new GetKeyStateRequest();
			getKeyStateRequest.setAccessToken(accessToken);

			GetKeyStateResponse getKeyStateResponse = HttpUtil.postRequest(
					context, "m2/getuserkeystate", getKeyStateRequest,
					GetKeyStateResponse.class);

			// Any error code other than "0" aborts with only the server message; the key state is
			// read only on success.
			if (!getKeyStateResponse.getErrCode().equalsIgnoreCase("0")) {
				throw new SignetApiException(getKeyStateResponse.getErrMsg());
			} else {
				String keyState = getKeyStateResponse.getState();
				// A PIN_LOCKED key stops the job, and the message embeds the lock time formatted
				// by AndroidUtil.showLockTime.
				if (keyState.equalsIgnoreCase(PIN_LOCKED)) {
					throw new SignetApiException("密钥已冻结,请 "
							+ AndroidUtil.showLockTime(getKeyStateResponse
									.getLockTime()) + "后重试");
				}
			}

			// Base64 validation applies only when the requested data type is CLEAR_DATA; other
			// types go straight to the certificate check.
			if (bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE")
					.equalsIgnoreCase(DataType.CLEAR_DATA.toString())) {

				// The list comes from the shared SignetResultFactory.resultMap, which must already
				// hold it under SIGN_DATA_LIST; the same list is sent in the request below.
				for (SignDataInfos signItem : (List<SignDataInfos>) SignetResultFactory.resultMap
						.get("SIGN_DATA_LIST")) {

					// 待签数据无法按Base64解码时报参数异常
					try {
						// The decoded value is discarded; the call only tests that decoding
						// succeeds.
						StringUtil.base64Decode(signItem.getData());
					} catch (Exception decodeE) {
						// The error is written to resultMap as well as thrown, so the code and
						// message sit in the shared map when the exception is handled; the loop
						// stops at the first bad item.
						SignetResultFactory.resultMap.put("ERR_CODE",
								"0x12100000");
						SignetResultFactory.resultMap.put("ERR_MSG",
								"参数异常 :  :待签数据必须为Base64格式");
						throw new SignetApiException("0x12100000",
								"参数异常 :  :待签数据必须为Base64格式");
					}

				}
			}

			// 查询用户是否有证书
			String signAlgo = bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
			String signType = bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");

			String certItemName = "";

			// The certificate column follows algorithm and type. For example, algorithm "SM2" with
			// type "AUTH" gives "_SM2_AUTH_CERT", and any other type gives "_SM2_SIGN_CERT". RSA
			// is tested first, so a value containing both names uses an RSA column.
			if (signAlgo.contains("RSA")) {
				certItemName = signType.equalsIgnoreCase("AUTH") ? "_RSA_AUTH_CERT"
						: "_RSA_SIGN_CERT";
			} else if (signAlgo.contains("SM2")) {
				certItemName = signType.equalsIgnoreCase("AUTH") ? "_SM2_AUTH_CERT"
						: "_SM2_SIGN_CERT";
			}

			String cert = CoreDataBaseDao.getDaoInstance(context).getInfo(
					msspID, certItemName);

			// With no certificate stored under the chosen column the job is refused with
			// 0x8000100D before any job request is sent.
			if (StringUtil.isEmpty(cert)) {
				throw new SignetApiException("0x8000100D", "本地无证书");
			}

			// 发异步任务请求

			AddSignDataJobRequest addSignDataJobRequest = new AddSignDataJobRequest();
			addSignDataJobRequest.setAccessToken(accessToken);
			addSignDataJobRequest.setVersion("2.0");

			addSignDataJobRequest.setAlgoPolicy(bundle
					.getString("BUNDLE_KEY_ADD_SIGN_ALGO"));
			addSignDataJobRequest.setDataType(bundle
					.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE"));

			addSignDataJobRequest.setMemo(bundle
					.getString("BUNDLE_KEY_ADD_MEMO"));
			addSignDataJobRequest
					.setSignDataInfos((List<SignDataInfos>) SignetResultFactory.resultMap
							.get("SIGN_DATA_LIST"));
			addSignDataJobRequest.setSignType(bundle
					.getString("BUNDLE_KEY_ADD_SIGN_TYPE"));

			AddSignDataJobResponse addSignDataJobResponse = HttpUtil
					.postRequest(context, "m2/addsigndatajob",
							addSignDataJobRequest,
							AddSignDataJobResponse.class);

			// A rejected job throws with the server message only.
			if (!addSignDataJobResponse.getErrCode()
					.equalsIgnoreCase("0")) {
				throw new SignetApiException(addSignDataJobResponse.getErrMsg());
			} else {
				// 成功
				SignetResultFactory.tmpResult.put("TEMP_ADD_SIGN_RESULT",
						JsonUtil.object2Json(addSignDataJobResponse));// 返回信息存入tmpResult关键字
				// tmpResult keeps the whole response as JSON under TEMP_ADD_SIGN_RESULT for
				// whoever handles message 2118.
				AndroidUtil.sendMessage(2118, null, mainHandler);
			}

		} catch (SignetApiException e) {

			AndroidUtil.handleException(e, mainHandler);

		}

	}
}
