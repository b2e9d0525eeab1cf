/*
 * Sends a self-registration built from earlier steps' results to m2/selfreg and, on success,
 * chains straight into activation. Name and ID number come from SignetResultFactory.ocrInfoMap,
 * the mobile from resultMap and both ID photos from tmpResult, so those must be filled before run.
 * The returned auth code is passed to a new RegwithAuthCodeRunnable on its own thread, which then
 * stores the user and reports to mainHandler.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.SelfRegUserInfo;
import cn.org.bjca.signet.component.core.bean.protocols.SelfRegRequest;
import cn.org.bjca.signet.component.core.bean.protocols.SelfRegResponse;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class SelfRegRunnable implements CoreConstsInterface.BundleConsts,CoreConstsInterface.IdTypeConst,CoreConstsInterface.ServInterfaceConst,Runnable {

    private SelfRegRunnable(){}

    @Override
    public void run() {

        try {
            SelfRegRequest request = new SelfRegRequest();

            request.setAppId(ShareStoreUtil.getInfo(context,"APP_ID"));

            SelfRegUserInfo userInfo = new SelfRegUserInfo();
            userInfo.setName(SignetResultFactory.ocrInfoMap.get("USER_NAME"));
            // String.valueOf turns a missing mobile into the text "null" rather than a null field.
            userInfo.setMobile(String.valueOf(SignetResultFactory.resultMap.get("USER_MOBILE")));
            // Every self-registration uses the fixed ID type "SF".
            userInfo.setIdCardType("SF");
            userInfo.setIdCard(SignetResultFactory.ocrInfoMap.get("USER_ID_CARD_NUMBER"));
            userInfo.setIdCardPositivePicture(SignetResultFactory.tmpResult.get("TEMP_ID_POSPIC_FIELD"));
            userInfo.setIdCardNegtivePicture(SignetResultFactory.tmpResult.get("TEMP_ID_NEGPIC_FIELD"));

            request.setUserInfo(userInfo);

            SelfRegResponse response = HttpUtil.postRequest(
                    context
                    ,"m2/selfreg"
                    , JsonUtil.object2Json(request)
                    ,SelfRegResponse.class);

            // Server errors are thrown and reported through handleException; no activation thread
            // is started.
            if(!response.getErrCode().equalsIgnoreCase("0"))
            {
                throw new SignetApiException(response.getErrMsg());
            }
            else
            {
                // The auth code goes under the key RegwithAuthCodeRunnable reads; it is parsed as
                // ActiveCodeBean JSON if possible, otherwise sent unchanged.
                Bundle regwithAuthCodeBundle = new Bundle();
                regwithAuthCodeBundle.putString("BUNDLE_KEY_ACTIVE_CODE",response.getAuthCode());

                // The shared static thread field is replaced by the new thread; this thread does
                // not wait for it and ends after start.
                SignetCoreApiActivity.signetReqThread = new Thread(new RegwithAuthCodeRunnable(context,mainHandler,regwithAuthCodeBundle));

                SignetCoreApiActivity.signetReqThread.start();
            }
        }catch (SignetApiException sae){
            AndroidUtil.handleException(sae,mainHandler);
        }
    }

    private Context context;
    private Bundle bundle;
    private Handler mainHandler;

    public SelfRegRunnable(Context context, Handler mainHandler, Bundle bundle) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.bundle = bundle;

        DialogUtil.showProcessDialog(context);

    }
}
