/*
 * Looks up the status, view address, seal location and seal image of one document. run takes the
 * document id from the bundle and posts a version 2.0 LocationRequest with the current account's
 * access token to m2/getsignlocation. It copies four response fields into
 * SignetResultFactory.resultMap and then sends message 2110 to mainHandler. A non-"0" errCode
 * becomes a SignetApiException carrying both the server's code and its message, which is passed to
 * AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.LocationRequest;
import cn.org.bjca.signet.component.core.bean.protocols.LocationResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class GetDocuInfoRunnable implements CoreConstsInterface.BundleConsts,
        CoreConstsInterface.ErrCodeConsts,
        CoreConstsInterface.ErrMsgConsts,
        CoreConstsInterface.MsgWhatConsts,CoreConstsInterface.ServInterfaceConst, Runnable {
    /**
     * Private so that instances come from the three-argument constructor, which sets the bundle
     * that run reads.
     */
    private GetDocuInfoRunnable(){};
    
	private Context context;
	private Handler mainHandler;
	private Bundle bundle;

    @Override
    public void run() {
        try {
        	String mssp_id = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
        	
        	// Bundle.getString returns null for a missing key, and that null is then sent
        	// unchanged as the request id.
        	String docuId = bundle.getString("BUNDLE_KEY_DOCU_ID");
        	
        	LocationRequest docuInfoRequest = new LocationRequest();
        	String _token = CoreDataBaseDao.getDaoInstance(context).getInfo(mssp_id, "_TOKEN");
        	docuInfoRequest.setAccessToken(_token);
        	docuInfoRequest.setId(docuId);
        	docuInfoRequest.setVersion("2.0");
            // The image field is sent as an empty string instead of being left unset.
            docuInfoRequest.setImage("");
        	
        	LocationResponse docuInfoResponse = HttpUtil.postRequest(context, "m2/getsignlocation",
                    JsonUtil.object2Json(docuInfoRequest), LocationResponse.class);
        	if(!docuInfoResponse.getErrCode().equalsIgnoreCase("0")){
        		throw new SignetApiException(docuInfoResponse.getErrCode(),docuInfoResponse.getErrMsg());
        	}
        	// Readers find the results under these exact key strings, including SEAL_LOCATIONA, so
        	// renaming any of them changes what consumers of resultMap see.
        	SignetResultFactory.putSuccessInfo();
        	SignetResultFactory.resultMap.put("DOCU_STATUS", docuInfoResponse.getDocuStatus());
        	SignetResultFactory.resultMap.put("DOCU_URL", docuInfoResponse.getViewURL());
        	SignetResultFactory.resultMap.put("SEAL_LOCATIONA", docuInfoResponse.getLocation());
            SignetResultFactory.resultMap.put("DOCU_SEAL_IMAGE", docuInfoResponse.getImage());
        	 AndroidUtil.sendMessage(2110, null, mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e,mainHandler);
        }
    }
    
    public GetDocuInfoRunnable(Context mContext,Handler handler,Bundle getBundle) {
        context = mContext;
        mainHandler = handler;
        bundle = getBundle;
        DialogUtil.showProcessDialog(mContext);
	}
}
