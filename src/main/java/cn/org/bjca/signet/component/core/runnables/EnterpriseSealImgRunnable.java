/*
 * Fetches one enterprise seal image on a worker thread. run reads the current mssp id from the
 * shared store and looks up that account's access token in the database. It posts a version 2.0
 * request with the image id taken from the bundle. On errCode "0" it stores the returned image
 * under ENTERPRISE_SEAL_IMAGE in the shared SignetResultFactory.resultMap and sends message 2110
 * to mainHandler. The progress dialog is shown when the task is constructed, before run starts,
 * and run itself does not close it.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class EnterpriseSealImgRunnable implements CoreConstsInterface.BundleConsts,CoreConstsInterface.ServInterfaceConst, Runnable {
	/**
	 * Private so that instances come from the three-argument constructor, which sets every field
	 * run reads.
	 */
	private EnterpriseSealImgRunnable(){};
	private Context context;
	private Handler mainHandler;
	private Bundle bundle;

	
	@Override
	public void run() {
		try {
			String mssp_id = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
			String imageId = bundle.getString("BUNDLE_KEY_IMAGEID");
			EnterPriseSealImageRequest enterPriseSealImageRequest = new EnterPriseSealImageRequest();
			// The token is found in two steps: the shared store gives the current mssp id, and the
			// database gives the "_TOKEN" entry stored under that id.
			enterPriseSealImageRequest.setAccessToken(CoreDataBaseDao.getDaoInstance(context)
					.getInfo(mssp_id, "_TOKEN"));
			enterPriseSealImageRequest.setVersion("2.0");
			enterPriseSealImageRequest.setImageID(imageId);
            
            EnterPriseSealImageResponse enterPriseSealImageResultInfo = HttpUtil.postRequest(context,
			        "m2/getenterprisesealimage",JsonUtil.object2Json(enterPriseSealImageRequest),EnterPriseSealImageResponse.class);
            // errCode is compared against "0" ignoring case; any other value ends the task with
            // the server's errMsg, and nothing is added to resultMap.
            if(!enterPriseSealImageResultInfo.getErrCode().equalsIgnoreCase("0")){
                throw new SignetApiException(enterPriseSealImageResultInfo.getErrMsg());
            }
            SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("ENTERPRISE_SEAL_IMAGE",enterPriseSealImageResultInfo.getImage());
            AndroidUtil.sendMessage(2110,null,mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e,mainHandler);
        }
	}

	public EnterpriseSealImgRunnable(Context mContext,Handler handler,Bundle getBundle){
	    context = mContext;
	    mainHandler = handler;
	    bundle = getBundle;
	    DialogUtil.showProcessDialog(mContext);
		
		
		
	}

}
