/*
 * Registers the user with the server from an activation code and, on success, saves the returned
 * identity. run reads the code from the bundle, fills the request and posts it to
 * m2/regwithauthcode. It then either records an error, or writes the ID, phone, name and token to
 * CoreDataBaseDao and the policy and current ID to ShareStoreUtil. Outcomes reach the caller
 * through the static SignetResultFactory.resultMap plus a message to mainHandler.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.bean.params.ActiveCodeBean;
import cn.org.bjca.signet.component.core.bean.protocols.RegWithAuthCodeResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RegwithAuthCodeRequest;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

public class RegwithAuthCodeRunnable implements CoreConstsInterface.BundleConsts , CoreConstsInterface.OperTypeConst ,
        CoreConstsInterface.RequestCodeConsts , CoreConstsInterface.UserTypeConst , CoreConstsInterface.ServInterfaceConst ,
        CoreConstsInterface.ErrCodeConsts , Runnable{

    private RegwithAuthCodeRunnable(){}

    @Override
    public void run() {
        // Gives this worker thread a message queue; Android allows one prepare per thread, and
        // Looper.loop at the end keeps the thread serving messages rather than returning.
        Looper.prepare();

        String authCode = bundle.getString("BUNDLE_KEY_ACTIVE_CODE");
        ActiveCodeBean codeBean = JsonUtil.json2Object(authCode, ActiveCodeBean.class);

        /**
         * 设置个人还是法人激活
         */
        if(codeBean != null &&
                ( codeBean.getOperType().equalsIgnoreCase("ActiveEnterprise") ||
                        codeBean.getOperType().equalsIgnoreCase("ActiveEnterpriseOperator"))){
            // For example, operType "ActiveEnterpriseOperator" in any letter case gives
            // ENTERPRISE; any other value, or a null bean, gives PERSONAL.
            request.setUserType("ENTERPRISE");
        }else{
            request.setUserType("PERSONAL");
        }
        request.setAppId(ShareStoreUtil.getInfo(context,"APP_ID"));

        try {

            // A parsed bean is serialized back to JSON and Base64-encoded from its UTF-8 bytes; a
            // code that did not parse is sent exactly as received.
            if(codeBean != null){
                request.setAuthCode
                        (StringUtil.base64Encode(JsonUtil.object2Json(codeBean).getBytes("utf-8")));
            }else{
                request.setAuthCode(authCode);
            }

            request.setDeviceInfo(AndroidUtil.getDeviceInfo(context));

            response = HttpUtil.postRequest(context,
                    "m2/regwithauthcode",
                    JsonUtil.object2Json(request),
                    RegWithAuthCodeResponse.class);

            // Any errCode other than "0" reports the fixed code 0x81200001 with the server message
            // and sends 2111; nothing is stored on this path.
            if(!response.getErrCode().equalsIgnoreCase("0"))
            {
                SignetResultFactory.resultMap.put("ERR_CODE","0x81200001");
                SignetResultFactory.resultMap.put("ERR_MSG",response.getErrMsg());
                AndroidUtil.sendMessage(2111, null, mainHandler);
            }
            else
            {

                // The ID is inserted before the updateInfo calls that key their fields on it.
                CoreDataBaseDao.getDaoInstance(context)
                        .insertMsspID(response.getMsspID());
                CoreDataBaseDao.getDaoInstance(context)
                        .updateInfo(response.getMsspID(), "_USER_PHONE", response.getMobile());
                CoreDataBaseDao.getDaoInstance(context)
                        .updateInfo(response.getMsspID(),"_USER_NAME",response.getName());
                CoreDataBaseDao.getDaoInstance(context)
                        .updateInfo(response.getMsspID(),"_TOKEN",response.getAccessToken());
                ShareStoreUtil.setInfo(context,"APP_POLICY",response.getAppPolicy());

                // ReqChallengeSignIdRunnable later reads this ID and the _TOKEN saved above to
                // build its request.
                ShareStoreUtil.setInfo(context,"CURRENT_MSSP_ID",response.getMsspID());

                SignetResultFactory.resultMap.put("USER_MSSPID",response.getMsspID());
                SignetResultFactory.resultMap.put("USER_MOBILE",response.getMobile());
                SignetResultFactory.resultMap.put("USER_NAME",response.getName());

                AndroidUtil.sendMessage(2114,null,mainHandler);

            }

        } catch (Exception e) {
            // Any exception, such as an encoding or network failure, is wrapped keeping only its
            // message.
            AndroidUtil.handleException(new SignetApiException(e.getMessage()), mainHandler);
        }
        Looper.loop();

    }

    private RegwithAuthCodeRequest request = new RegwithAuthCodeRequest();
    private RegWithAuthCodeResponse response;

    private Context context;
    private Bundle bundle;
    private Handler mainHandler;

    /**
     * The progress dialog appears at construction, before the thread runs.
     */
    public RegwithAuthCodeRunnable(Context context, Handler mainHandler, Bundle bundle) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.bundle = bundle;

        DialogUtil.showProcessDialog(context);

    }
}
