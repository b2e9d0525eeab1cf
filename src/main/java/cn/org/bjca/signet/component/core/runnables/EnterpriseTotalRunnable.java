/*
 * Collects every enterprise seal with its image in two stages. One request to m2/getenterpriseseal
 * lists the seals and the name, then one m2/getenterprisesealimage request per listed seal fetches
 * that seal's image. All requests use the same access token. Names and images are paired into
 * EnterPriseImage entries, wrapped in an EnterpriseResultInfo and stored under
 * ENTERPRISE_SEAL_TOTAL in SignetResultFactory.resultMap, after which message 2110 is sent. A
 * non-"0" errCode on the list or on any single image throws SignetApiException to
 * AndroidUtil.handleException, so no partial result is stored.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseTotalRunnable implements CoreConstsInterface.BundleConsts,
        CoreConstsInterface.ErrCodeConsts,
        CoreConstsInterface.ErrMsgConsts,
        CoreConstsInterface.MsgWhatConsts,CoreConstsInterface.ServInterfaceConst, Runnable {
    /**
     * Private so that instances come from the three-argument constructor, which also shows the
     * progress dialog.
     */
    private EnterpriseTotalRunnable(){};
    
    private Context context;
    private Handler mainHandler;
    private Bundle bundle;
    
    @Override
    public void run() {
        try {
        	String mssp_id = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
        	
        	RequestBase enterPriseSealRequest = new EnterPriseSealRequest();
        	// The token is read once here and reused for the list request and for every image
        	// request in the loop.
        	String _token = CoreDataBaseDao.getDaoInstance(context).getInfo(mssp_id, "_TOKEN");
        	enterPriseSealRequest.setAccessToken(_token);
        	enterPriseSealRequest.setVersion("2.0");
        	
        	// These objects are put into resultMap only after every request has succeeded; until
        	// then they stay local.
        	EnterpriseResultInfo enterpriseResultInfo = new EnterpriseResultInfo();
            List<EnterPriseImage> arrayList = new ArrayList<>();
        	
        	EnterPriseSealResponse enterPriseSealResponse = HttpUtil.postRequest(context, "m2/getenterpriseseal",
                    JsonUtil.object2Json(enterPriseSealRequest), EnterPriseSealResponse.class);
            if (!enterPriseSealResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(enterPriseSealResponse.getErrMsg());
            }
            enterpriseResultInfo.setGongsiname(enterPriseSealResponse.getName());

        	List<EnterpriseSeal> enterprises = enterPriseSealResponse.getEnterpriseSeal();
        	// Each seal adds one HTTP round trip: for three seals run makes four posts in total,
        	// and arrayList keeps the seal order. An empty seal list skips the loop and still ends
        	// in success with an empty value list.
        	for(EnterpriseSeal enterpriseSingnet:enterprises){

                EnterPriseSealImageRequest enterPriseSealImageRequest = new EnterPriseSealImageRequest();
                enterPriseSealImageRequest.setAccessToken(_token);
                enterPriseSealImageRequest.setImageID(enterpriseSingnet.getImageID());
                enterPriseSealImageRequest.setVersion("2.0");

                EnterPriseSealImageResponse enterPriseSealImageResultInfo = HttpUtil.postRequest(context,
                        "m2/getenterprisesealimage",JsonUtil.object2Json(enterPriseSealImageRequest),EnterPriseSealImageResponse.class);
                // A failure on any one image aborts the whole task and discards the images already
                // fetched for earlier seals.
                if(!enterPriseSealImageResultInfo.getErrCode().equalsIgnoreCase("0")){
                    throw new SignetApiException(enterPriseSealImageResultInfo.getErrMsg());
                }
                EnterPriseImage enterPriseImage = new EnterPriseImage();
                enterPriseImage.setName(enterpriseSingnet.getName());
                enterPriseImage.setImgurl(enterPriseSealImageResultInfo.getImage());
                arrayList.add(enterPriseImage);
            }
            enterpriseResultInfo.setValue(arrayList);
            // putSuccessInfo runs before the result key is added, and message 2110 is sent only
            // after both.
            SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("ENTERPRISE_SEAL_TOTAL",enterpriseResultInfo);
        	 AndroidUtil.sendMessage(2110, null, mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e,mainHandler);
        }
    }
    
    public EnterpriseTotalRunnable(Context mContext,Handler handler,Bundle getBundle) {
        context = mContext;
        mainHandler = handler;
        bundle = getBundle;
        DialogUtil.showProcessDialog(mContext);
	}
}
