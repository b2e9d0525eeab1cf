/*
 * Starts a data-signing round on a worker thread. It first checks the user's key state through
 * m2/getuserkeystate, then calls m2/signinit with the signing group id given to the constructor. A
 * locked key or a non-"0" error code raises SignetApiException, which goes to
 * AndroidUtil.handleException. On success the init response is saved as JSON under
 * TEMP_SIGNINIT_RESULT in SignetResultFactory.tmpResult and message 2118 is sent to mainHandler.
 * That saved JSON is what SignDataFinishRunnable reads for request codes other than 1036 and 1050.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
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
 * 摘要签名，请求接口 (m2/signinit)
 * 后台返回的结果体可分为两类:
 * 1. 密钥状态错误: 解析,显示解冻时间,捕获错误
 * 2. 正常:  保存返回数据,发送开始签名信号
 */
public class SignDataInitRunnable implements CoreConstsInterface.BundleConsts,
        CoreConstsInterface.MsgWhatConsts, CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context;
    private Handler mainHandler;
    /**
     * The signing group id sent as signDataGroupId in the m2/signinit request.
     */
    private String signId;
    private String msspID;
    /**
     * Compared to the returned key state ignoring case, so "pin_locked" also counts as locked.
     */
    private final String PIN_LOCKED = "PIN_LOCKED";

    /**
     * @param context      对应的上下文
     * @param mainHandler  对应的主线程 handler
     * @param signId       签名任务组 ID
     */
    public SignDataInitRunnable(Context context, Handler mainHandler, String signId) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.signId = signId;
        // 默认操作用户为当前登录用户
        msspID = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
        // The mssp id above is fixed at construction, so a user switch after that does not change
        // which token is used; the progress dialog also appears at construction.
        DialogUtil.showProcessDialog(context);
    }

    private SignDataInitRunnable() {
    }

    @Override
    public void run() {
        /**
         * 1.取出数据库中存储的 accessToken
         * 2.查询用户密钥状态
         * 3.以 signDataGroupId 请求签名初始化
         */
        try {
            CoreDataBaseDao coreDataBaseDao = CoreDataBaseDao.getDaoInstance(context);
            String accessToken = coreDataBaseDao.getInfo(msspID, "_TOKEN");

            // 获取用户密钥状态
            GetKeyStateRequest getKeyStateRequest = new GetKeyStateRequest();
            getKeyStateRequest.setAccessToken(accessToken);
            GetKeyStateResponse getKeyStateResponse = HttpUtil.postRequest(context, "m2/getuserkeystate",
                    getKeyStateRequest, GetKeyStateResponse.class);
            // 当前密钥状态被冻结,提取锁定时间并报错
            if (PIN_LOCKED.equalsIgnoreCase(getKeyStateResponse.getState())) {
                String lockTime = AndroidUtil.showLockTime(getKeyStateResponse.getLockTime());
                throw new SignetApiException("密钥已冻结,请 " + lockTime + "后重试");
            }
            if (!getKeyStateResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(getKeyStateResponse.getErrMsg());
            }

            UserSignInitRequest userSignInitRequest = new UserSignInitRequest();
            userSignInitRequest.setAccessToken(accessToken);
            userSignInitRequest.setVersion("2.0");
            userSignInitRequest.setSignDataGroupId(signId);
            MsspResponseBase userSignInitResponse = HttpUtil.postRequest(context, "m2/signinit",
                    userSignInitRequest, UserSignInitResponse.class);
            // Unlike the key-state failure, this exception carries the server's error code as well
            // as its message.
            if (!userSignInitResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(userSignInitResponse.getErrCode(), userSignInitResponse.getErrMsg());
            }
            // Stored as JSON text so the finish step can rebuild a UserSignInitResponse with
            // JsonUtil.json2Object.
            SignetResultFactory.tmpResult.put("TEMP_SIGNINIT_RESULT", JsonUtil.object2Json(userSignInitResponse));
            AndroidUtil.sendMessage(2118, null, mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e, mainHandler);
        }
    }
}
