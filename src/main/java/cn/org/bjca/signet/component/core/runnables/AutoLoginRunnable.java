/*
 * Logs the current user in to the server without user input, then either refreshes the stored
 * credentials or reports a user state code, depending on the request code held in
 * SignetResultFactory.resultMap. run posts APP_ID, device info and the current user id as JSON and
 * then reads REQ_CODE. For 1080 the result is reported through message 2110 with USER_STATE_CODE.
 * For other codes, a successful login saves the new token and signature image and sends 2117, and
 * a failed login is thrown. Errors are handled by AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserAutoLoginResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class AutoLoginRunnable implements CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context mContext = null;
    private Handler mainHandler = null;

    public AutoLoginRunnable(Context context,Handler mainHandler){
        this.mContext = context;
        this.mainHandler = mainHandler ;
        DialogUtil.showProcessDialog(context);
    }

    @Override
    public void run() {
        try {
            UserAutoLoginRequest autoLoginRequest = new UserAutoLoginRequest();
            autoLoginRequest.setAppId(ShareStoreUtil.getInfo(mContext,"APP_ID"));
            autoLoginRequest.setDeviceInfo(AndroidUtil.getDeviceInfo(mContext));
            autoLoginRequest.setMsspID(ShareStoreUtil.getInfo(mContext,"CURRENT_MSSP_ID"));
            UserAutoLoginResponse autoLoginResponse = HttpUtil.postRequest(mContext,"m2/userlogin",
                    JsonUtil.object2Json(autoLoginRequest),UserAutoLoginResponse.class);

            // REQ_CODE must be present and numeric; String.valueOf turns a missing value into
            // "null", which parseInt rejects with NumberFormatException, and that is not caught
            // here.
            int reqCode = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get("REQ_CODE")));
            // With request code 1080 and a successful login, the state code is "0" when the
            // database has a record for the current user and 0x14300001 otherwise.
            if(autoLoginResponse.getErrCode().equalsIgnoreCase("0") && reqCode == 1080){
                String errcode = null ;
                if(CoreDataBaseDao.getDaoInstance(mContext).localHasRecord(ShareStoreUtil.getInfo(mContext,"CURRENT_MSSP_ID"))){
                    errcode = autoLoginResponse.getErrCode();
                }else{
                    errcode = "0x14300001"; //本地无证书
                }
                // Success info is stored before USER_STATE_CODE is written.
                SignetResultFactory.putSuccessInfo();
                SignetResultFactory.resultMap.put("USER_STATE_CODE",errcode);
                AndroidUtil.sendMessage(2110,null,mainHandler);
            }else if(autoLoginResponse.getErrCode().equalsIgnoreCase("0")){
                //将accesstoken和handwriteImage存入数据库
                CoreDataBaseDao.getDaoInstance(mContext).updateInfo(ShareStoreUtil.getInfo(mContext,"CURRENT_MSSP_ID"),
                        "_TOKEN",autoLoginResponse.getAccessToken());
                CoreDataBaseDao.getDaoInstance(mContext).updateInfo(ShareStoreUtil.getInfo(mContext,"CURRENT_MSSP_ID"),
                        "_HANDWRITE_IMG",autoLoginResponse.getSignImage());

                AndroidUtil.sendMessage(2117,null,mainHandler);
            }else if (reqCode != 1080){
                throw new SignetApiException(autoLoginResponse.getErrCode(),autoLoginResponse.getErrMsg());
            }else{
                SignetResultFactory.putSuccessInfo();
                SignetResultFactory.resultMap.put("USER_STATE_CODE",autoLoginResponse.getErrCode());
                AndroidUtil.sendMessage(2110,null,mainHandler);
            }
        }catch (SignetApiException signetE){
            AndroidUtil.handleException(signetE,mainHandler);

        }
    }
}
