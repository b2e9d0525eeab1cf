/*
 * Sends a re-activation request with the app id, device info and current MSSP id read from local
 * storage. The response is not used, and any exception is only printed, so the caller gets no
 * result or error.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.protocols.ReActiveRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReActiveResponse;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class ReActiveRunnable implements Runnable {
    private ReActiveRunnable(){

    }

    private Context context;
    public ReActiveRunnable(Context context){
        this.context=context;
    }

    @Override
    public void run() {
        try {
            ReActiveRequest reActiveRequest = new ReActiveRequest();
            reActiveRequest.setAppId(ShareStoreUtil.getInfo(context,"APP_ID"));
            reActiveRequest.setDeviceInfo(AndroidUtil.getDeviceInfo(context));
            reActiveRequest.setMsspID(ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID"));
            ReActiveResponse reActiveResponse = HttpUtil.postRequest(context,"m/reactive",reActiveRequest,ReActiveResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
