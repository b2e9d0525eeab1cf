/*
 * Checks that a given user's key can be used: the user must have a local record, and the server
 * must report a key state other than PIN_LOCKED. run takes the user id from the bundle, looks up
 * its token and queries the key state. On success it stores success info in SignetResultFactory
 * and sends message 2110, and every SignetApiException goes to AndroidUtil.handleException. No
 * progress dialog is shown.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;

public class CheckKeyStateRunnable implements Runnable {

    private Context context = null;
    private Bundle bundle = null;
    private Handler mainHandler = null;

    public CheckKeyStateRunnable(Context context,Bundle bundle,Handler mainHandler){
        this.context = context;
        this.bundle = bundle;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        try {
            // The user comes from BUNDLE_KEY_MSSP_ID rather than from the current user in shared
            // storage, so any stored user can be checked.
            String msspID = bundle.getString("BUNDLE_KEY_MSSP_ID");
            // The local record check runs before any network call, so a missing user fails with
            // 0x14300001 without contacting the server.
            if (!CoreDataBaseDao.getDaoInstance(context).localHasRecord(msspID)) {
                throw new SignetApiException("0x14300001","本地无证书");
            }
            String accessToken = CoreDataBaseDao.getDaoInstance(context).getInfo(msspID,"_TOKEN");
            GetKeyStateRequest getKeyStateRequest = new GetKeyStateRequest();
            getKeyStateRequest.setAccessToken(accessToken);

            GetKeyStateResponse getKeyStateResponse = HttpUtil.postRequest(context, "m2/getuserkeystate",getKeyStateRequest,
                    GetKeyStateResponse.class);
            if (!getKeyStateResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(getKeyStateResponse.getErrMsg());
            }else{
                String keyState = getKeyStateResponse.getState();
                // A frozen key fails with its lock time; any other state counts as usable.
                if (keyState.equalsIgnoreCase("PIN_LOCKED")){
                    throw new SignetApiException("密钥已冻结,请 "+ AndroidUtil.showLockTime(getKeyStateResponse.getLockTime()) +"后重试");
                }
            }
            SignetResultFactory.putSuccessInfo();
            AndroidUtil.sendMessage(2110, null, mainHandler);
        }catch (SignetApiException signetE){
            AndroidUtil.handleException(signetE,mainHandler);
        }
    }
}
