/*
 * Fetches the enterprise seals of the current user from the server. run sends the stored token of
 * the CURRENT_MSSP_ID user as JSON. On success it writes success info, the enterprise name and the
 * seal list into SignetResultFactory.resultMap before sending message 2110, so the receiver finds
 * all three in the map. A non-"0" error code becomes a SignetApiException with the server message,
 * handled by AndroidUtil.handleException. The progress dialog is opened in the constructor.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class EnterpriseSealBaseRunnable implements CoreConstsInterface.ErrCodeConsts,
        CoreConstsInterface.ErrMsgConsts, CoreConstsInterface.MsgWhatConsts,
        CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context = null;
    private Handler mainHandler = null;

    public EnterpriseSealBaseRunnable(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;

        DialogUtil.showProcessDialog(context);
    }

    @Override
    public void run() {
        try {
            String userId = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");

            EnterPriseSealRequest request = new EnterPriseSealRequest();
            request.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(userId,"_TOKEN"));
            request.setVersion("2.0");
            EnterPriseSealResponse response = HttpUtil.postRequest(context, "m2/getenterpriseseal",
                    JsonUtil.object2Json(request), EnterPriseSealResponse.class);

            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(response.getErrMsg());
            } else {

                // Success info is stored first, and the name and list are then added next to it in
                // the same shared map.
                SignetResultFactory.putSuccessInfo();
                SignetResultFactory.resultMap
                        .put("ENTERPRISE_NAME", response.getName());
                // The seal list is stored as the object returned by getEnterpriseSeal, without
                // conversion.
                SignetResultFactory.resultMap.put(
                        "ENTERPRISE_SEAL_LIST", response.getEnterpriseSeal());
                AndroidUtil.sendMessage(2110, null, mainHandler);
            }

        } catch (SignetApiException signetE) {
            AndroidUtil.handleException(signetE, mainHandler);
        }
    }

}
