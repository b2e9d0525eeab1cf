/*
 * Asks the server to remove a device from the current user's account. run reads the device id from
 * the bundle and the token of the user stored as CURRENT_MSSP_ID, then posts the request as JSON.
 * On a "0" error code it stores success info and sends message 2110 to mainHandler. Otherwise the
 * server message becomes a SignetApiException passed to AndroidUtil.handleException. The progress
 * dialog is shown when the object is built.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.DeleteDeviceRequest;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class DeleteDeviceRunnable implements Runnable {

    private Context context = null;
    private Handler mainHandler = null;
    private Bundle bundle = null;

    public DeleteDeviceRunnable(Context context,Handler mainHandler,Bundle bundle){
        this.context = context;
        this.mainHandler = mainHandler;
        this.bundle = bundle;

        DialogUtil.showProcessDialog(context);
    }

    @Override
    public void run() {
        try{
            DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest();
            String msspId = ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID");
            deleteDeviceRequest.setDeviceID(bundle.getString("BUNDLE_KEY_DEVICE_ID"));
            // The token is looked up by the current user id, so it belongs to whichever user is
            // current when run executes.
            deleteDeviceRequest.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_TOKEN"));
            deleteDeviceRequest.setVersion("2.0");
            // The response is parsed only as MsspResponseBase, because just the error code and
            // message are used.
            MsspResponseBase deleteDeviceResponse = HttpUtil.postRequest(context,"m2/removeuserdevice",
                    JsonUtil.object2Json(deleteDeviceRequest),MsspResponseBase.class);
            if (!deleteDeviceResponse.getErrCode().equalsIgnoreCase("0")){
                throw new SignetApiException(deleteDeviceResponse.getErrMsg());
            }else{
                // Nothing is changed locally on success; the outcome is only reported.
                SignetResultFactory.putSuccessInfo();
                AndroidUtil.sendMessage(2110,null,mainHandler);
            }
        }catch (SignetApiException signetE){
            AndroidUtil.handleException(signetE,mainHandler);
        }
    }
}
