/*
 * Asks the server at m2/reqchallengesign for a challenge-sign job for the current user and stashes
 * the result for the UI thread. It depends on state left by RegwithAuthCodeRunnable:
 * CURRENT_MSSP_ID in ShareStoreUtil selects the user whose _TOKEN is read from CoreDataBaseDao. On
 * success the whole response, as JSON, goes into SignetResultFactory.tmpResult under
 * TEMP_ADD_SIGN_RESULT and message 2118 is sent; a server error becomes a SignetApiException
 * handed to mainHandler.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.ReqSignIdRequest;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class ReqChallengeSignIdRunnable implements CoreConstsInterface.ServInterfaceConst,CoreConstsInterface.MsgWhatConsts,Runnable{

    private ReqChallengeSignIdRunnable(){}

    @Override
    public void run() {
        try{

            String msspId = ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID");
            AppPolicy policy = JsonUtil.json2Object(ShareStoreUtil.getInfo(context,"APP_POLICY"), AppPolicy.class);

            ReqSignIdRequest request = new ReqSignIdRequest();

            request.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(msspId, "_TOKEN"));

            AddSignDataJobResponse response = HttpUtil.postRequest(context
                    ,"m2/reqchallengesign"
                    , JsonUtil.object2Json(request)
                    , AddSignDataJobResponse.class);
            // A non-"0" errCode is thrown so it reaches the same catch as other
            // SignetApiExceptions, and tmpResult is never written.
            if(!response.getErrCode().equalsIgnoreCase("0")){
                throw new SignetApiException(response.getErrMsg());
            }

            SignetResultFactory.tmpResult.put("TEMP_ADD_SIGN_RESULT",JsonUtil.object2Json(response));

            AndroidUtil.sendMessage(2118,null,mainHandler);

        }catch (SignetApiException sae){
            AndroidUtil.handleException(sae,mainHandler);
        }
    }

    private Context context;
    private Handler mainHandler;

    /**
     * The progress dialog is shown when the object is built, before the thread runs.
     */
    public ReqChallengeSignIdRunnable(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;

        DialogUtil.showProcessDialog(context);
    }
}
