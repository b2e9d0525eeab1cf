/*
 * Registers an anonymous user with the server on a worker thread and makes that user current on
 * the device. run builds the request from the bundle's auth code and anonymous id, the stored
 * APP_ID and the device info, then posts it as JSON. On success it stores the new user id and app
 * policy in shared storage, copies id and mobile into SignetResultFactory.resultMap, and creates a
 * database record holding token and phone before sending message 2114. Failures go to
 * AndroidUtil.handleException, and the progress dialog opened by the constructor is closed in
 * every case.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.RegWithUserAccountRequest;
import cn.org.bjca.signet.component.core.bean.protocols.RegWithUserAccountResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

import java.util.HashMap;

public class AnonymousRegRunnable implements CoreConstsInterface.BundleConsts,
		CoreConstsInterface.ServInterfaceConst, Runnable {

	private Context context = null;
	private Handler mainHandler = null;
	private Bundle bundle = null;
	private final String USER_ACCOUNT = "USER_ACCOUNT";

	public AnonymousRegRunnable(Context context, Handler mainHandler,
			Bundle bundle) {

		this.context = context;
		this.mainHandler = mainHandler;
		this.bundle = bundle;

		DialogUtil.showProcessDialog(context);
	}

	@Override
	public void run() {

		try {
			/**
			 * 匿名注册
			 */
			RegWithUserAccountRequest regRequest = new RegWithUserAccountRequest();
			regRequest.setAuthCode(bundle
					.getString("BUNDLE_KEY_ANONYMOUS_AUTHCODE"));
			regRequest.setAppId(ShareStoreUtil.getInfo(context, "APP_ID"));
			regRequest.setVersion("2.0");

			// The anonymous id is sent as the only user-info entry, keyed USER_ACCOUNT.
			HashMap userInfo = new HashMap();
			userInfo.put(USER_ACCOUNT,
					bundle.getString("BUNDLE_KEY_ANONYMOUS_ID"));

			regRequest.setUserInfo(userInfo);

			regRequest.setDeviceInfo(AndroidUtil.getDeviceInfo(context));

			RegWithUserAccountResponse regResponse = HttpUtil.postRequest(
					context, "m2/regwithuseraccount",
					JsonUtil.object2Json(regRequest),
					RegWithUserAccountResponse.class);

			// A non-"0" error code aborts before anything is stored, so the previously current
			// user stays current.
			if (!regResponse.getErrCode().equalsIgnoreCase("0")) {
				throw new SignetApiException(regResponse.getErrMsg());
			} else {
				// 匿名用户注册成功 ：
				// 1,msspid存入内存
				// 2，accesstoken存入数据库
				// 3，电话号码存入数据库
				ShareStoreUtil.setInfo(context, "CURRENT_MSSP_ID",
						regResponse.getUserId());
				ShareStoreUtil.setInfo(context, "APP_POLICY",
						regResponse.getAppPolicy());
				SignetResultFactory.resultMap.put("USER_MSSPID",
						regResponse.getUserId());
				SignetResultFactory.resultMap.put("USER_MOBILE",
						regResponse.getMobile());
				// The user row is inserted before the two updateInfo calls that write token and
				// phone into it.
				CoreDataBaseDao.getDaoInstance(context).insertMsspID(
						regResponse.getUserId());
				CoreDataBaseDao.getDaoInstance(context).updateInfo(
						regResponse.getUserId(), "_TOKEN",
						regResponse.getAccessToken());
				CoreDataBaseDao.getDaoInstance(context).updateInfo(
						regResponse.getUserId(), "_USER_PHONE",
						regResponse.getMobile());

				// 2114 is sent only after every store above has finished.
				AndroidUtil.sendMessage(2114, null, mainHandler);
			}

		} catch (SignetApiException e) {

			AndroidUtil.handleException(e, mainHandler);

		} finally {

			// Closing in finally covers both the success path and a SignetApiException.
			DialogUtil.closeProcessDialog();

		}

	}
}
