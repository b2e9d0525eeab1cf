/*
 * First step of document signing, run on a worker thread. It reads the document id and optional
 * image from the bundle, loads the access token, checks key state through m2/getuserkeystate and
 * then posts to m2/signdocuinit. On success the response JSON is saved under both
 * TEMP_SIGNINIT_RESULT and TEMP_SIGNDOC_INIT_RESULT, the document id under TEMP_DOCU_ID, and
 * message 2118 is sent to mainHandler. SignDocFinishRunnable later reads the document keys. Every
 * failure becomes a SignetApiException routed to AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

/**
 * 文档签名，first step:请求server接口(m2/signdocuinit)
 * [文档hash请求签名信息]
 */
public class SignDocuInitRunnable implements CoreConstsInterface.BundleConsts,
        CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context;
    private Handler mainHandler;
    /**
     * Expected to carry BUNDLE_KEY_DOCU_ID and BUNDLE_KEY_DOCU_IMAGE; Bundle.getString yields null
     * for a key that is absent.
     */
    private Bundle bundle;
    private final String PIN_LOCKED = "PIN_LOCKED";
    /**
     * Current mssp id captured at construction; it selects the stored access token.
     */
    private String msspID;

    public SignDocuInitRunnable(Context context, Handler mainHandler, Bundle bundle) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.bundle = bundle;
        this.msspID = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
        DialogUtil.showProcessDialog(context);
    }

    private SignDocuInitRunnable() {
    }

    @Override
    public void run() {
        /**
         * 1.获取bundle传递来的data参数如下（参考实体类）
         *  private String id;		//摘要文档 ID
         *  private String image;		//待签名的数据文档原文，如果直接提供了原文 image，则优先使用 image 计算 hash
         * 2.获取存放到数据库中的 accessToken
         * 3.组合必要参数，请求接口，得到最后的结果
         */
        try {
            //1.
            String docId = bundle.getString("BUNDLE_KEY_DOCU_ID");
            String docImage = bundle.getString("BUNDLE_KEY_DOCU_IMAGE");
            //2.
            CoreDataBaseDao coreDataBaseDao = CoreDataBaseDao.getDaoInstance(context);
            String accessToken = coreDataBaseDao.getInfo(msspID, "_TOKEN");
            //3.接口
            RequestBase baseRequest = new GetKeyStateRequest();
            baseRequest.setAccessToken(accessToken);
            GetKeyStateResponse getKeyStateResponse = HttpUtil.postRequest(context, "m2/getuserkeystate",
                    baseRequest, GetKeyStateResponse.class);
            // Here the error code is checked before the lock state, the reverse of
            // SignDataInitRunnable, so a failed key-state call reports the server message and
            // never reaches the lock check.
            if (!getKeyStateResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(getKeyStateResponse.getErrMsg());
            }
            if (getKeyStateResponse.getState().equalsIgnoreCase(PIN_LOCKED)) {
                throw new SignetApiException("密钥已冻结,请 " + AndroidUtil.showLockTime(getKeyStateResponse.getLockTime()) + "后重试");
            }

            //配置请求 request.id & accessToken, 请求接口(m2/signdocuinit) & return response
            UserSignDocuInitRequest userSignDocuInitRequest = new UserSignDocuInitRequest(accessToken);
            userSignDocuInitRequest.setId(docId);
            userSignDocuInitRequest.setImage(docImage);
            userSignDocuInitRequest.setVersion("2.0");
            MsspResponseBase userSignDocuInitResponse = HttpUtil.postRequest(context, "m2/signdocuinit",
                    userSignDocuInitRequest, UserSignDocuInitResponse.class);
            if (!userSignDocuInitResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(userSignDocuInitResponse.getErrCode(), userSignDocuInitResponse.getErrMsg());
            }
            // Writing the shared TEMP_SIGNINIT_RESULT key as well replaces any data-signing init
            // result kept there, while the finish step reads the document-specific key.
            SignetResultFactory.tmpResult.put("TEMP_SIGNINIT_RESULT", JsonUtil.object2Json(userSignDocuInitResponse));
            SignetResultFactory.tmpResult.put("TEMP_SIGNDOC_INIT_RESULT", JsonUtil.object2Json(userSignDocuInitResponse));
            // Saved so SignDocFinishRunnable can send this id as the finish request's task id.
            SignetResultFactory.tmpResult.put("TEMP_DOCU_ID", docId);
            AndroidUtil.sendMessage(2118, null, mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e, mainHandler);
        }
    }
}
