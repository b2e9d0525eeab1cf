/*
 * Downloads the app configuration for the stored APP_ID from m2/getappconfig and keeps it in two
 * places. One is the temporary map SignetResultFactory.tmpResult, together with a
 * TEMP_OCR_CURRENT_TIME entry of "0". The other is the persistent shared store under OCR_CONFIG.
 * Success is signalled with message 2024, and a non-"0" errCode goes to
 * AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetAppConfigRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetAppConfigResponse;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class GetOcrConfigRunnable implements CoreConstsInterface.MsgWhatConsts, CoreConstsInterface.ServInterfaceConst, Runnable {
	private GetOcrConfigRunnable(){}
	private Context context;
	private Handler mainHandler;
	
	
	@Override
	public void run() {
		try {
			// Unlike the other requests in these runnables, no access token or version is set;
			// only the app id is sent.
			GetAppConfigRequest getAppConfigRequest = new GetAppConfigRequest();
			String appID = ShareStoreUtil.getInfo(context,"APP_ID");
            getAppConfigRequest.setAppId(appID);

			GetAppConfigResponse getAppConfigResponse =  HttpUtil.postRequest(context,"m2/getappconfig", JsonUtil.object2Json(getAppConfigRequest),GetAppConfigResponse.class);
			if(!getAppConfigResponse.getErrCode().equalsIgnoreCase("0")){
				throw new SignetApiException(getAppConfigResponse.getErrMsg());
			}
			SignetResultFactory.tmpResult.put("TEMP_OCR_CONFIG",getAppConfigResponse.getAppConfig());
			// The stored value is the string "0" produced by String.valueOf(0).
			SignetResultFactory.tmpResult.put("TEMP_OCR_CURRENT_TIME",String.valueOf(0));
			ShareStoreUtil.setInfo(context,"OCR_CONFIG",getAppConfigResponse.getAppConfig());
			// Message 2024 is sent only after both the temporary map and the shared store hold the
			// configuration.
			AndroidUtil.sendMessage(2024,null,mainHandler);
		} catch (SignetApiException e) {
			AndroidUtil.handleException(e,mainHandler);
		}
	}

	
	public GetOcrConfigRunnable(Context mContext,Handler handler) {
	    context = mContext;
	    mainHandler = handler;
	    DialogUtil.showProcessDialog(mContext);
	}
}
