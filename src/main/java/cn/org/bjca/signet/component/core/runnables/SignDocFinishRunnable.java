/*
 * Completes a document signature begun by SignDocuInitRunnable. It reads the task id and the init
 * response that step saved in SignetResultFactory.tmpResult and signs the returned hash with
 * CalculateUtil using the user's PIN. The signature is posted to m2/signdocufinish. A non-"0"
 * error code sends message 2111 and stops without storing results. On success it stores the user's
 * signing certificate and a one-item SignDataInfos list in resultMap and sends 2020, the same keys
 * and message SignDataFinishRunnable uses for data signing. A SignetApiException goes to
 * AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignDocuInitResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CalculateUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 文档签名结束
 * 接口名: m2/signdocufinish
 */
public class SignDocFinishRunnable implements CoreConstsInterface.CertPolicyConst,
        CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context;
    private Handler mainHandler;
    private String userPin;
    /**
     * Captured at construction and used for both the signing key lookup in CalculateUtil and the
     * token and certificate reads.
     */
    private String msspID;

    public SignDocFinishRunnable(Context context, String userPin, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.userPin = userPin;
        this.msspID = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
        DialogUtil.showProcessDialog(context);
    }

    private SignDocFinishRunnable() {
    }

    @Override
    public void run() {
        /*
         * 1.拿出文档任务 ID 及签名初始化结果
         * 2.用用户输入的 userPin 计算签名
         * 3.拿到 accessToken
         * 4.组合必要的参数，请求接口(m2/signdocufinish)。
         */
        try {
            // The task id saved by SignDocuInitRunnable is the document id it sent to
            // m2/signdocuinit.
            String docTaskId = SignetResultFactory.tmpResult.get("TEMP_DOCU_ID");
            UserSignDocuInitResponse userSignDocuInitResponse = JsonUtil.json2Object(SignetResultFactory.tmpResult
                    .get("TEMP_SIGNDOC_INIT_RESULT"), UserSignDocuInitResponse.class);
            UserSignDocuFinishRequest userSignDocuFinishRequest = new UserSignDocuFinishRequest();
            // The signature is computed locally from the server-supplied algorithm and hash before
            // the token is fetched, so a PIN or key failure raised here stops the flow before any
            // network call.
            byte[] signData = CalculateUtil.signDocuFinish(context, userSignDocuInitResponse.getSignAlgo(),
                    userSignDocuInitResponse.getHash(), userPin, msspID);
            CoreDataBaseDao coreDataBaseDao = CoreDataBaseDao.getDaoInstance(context);
            String accessToken = coreDataBaseDao.getInfo(msspID, "_TOKEN");
            userSignDocuFinishRequest.setAccessToken(accessToken);
            userSignDocuFinishRequest.setSignData(signData);
            userSignDocuFinishRequest.setTaskID(docTaskId);
            userSignDocuFinishRequest.setVersion("2.0");
            UserSignDocuFinishResponse userSignDocuFinishResponse = HttpUtil.postRequest(context, "m2/signdocufinish",
                    userSignDocuFinishRequest, UserSignDocuFinishResponse.class);
            // This failure path sends message 2111 and returns instead of throwing, so the
            // server's error message is not passed to the handler.
            if (!userSignDocuFinishResponse.getErrCode().equalsIgnoreCase("0")) {
                AndroidUtil.sendMessage(2111, null, mainHandler);
                return;
            }
            // Only signing certificates are used here, and any algorithm string without "RSA" is
            // treated as SM2: "SM2" or any other value gives "_SM2_SIGN_CERT".
            String certType = userSignDocuInitResponse.getSignAlgo().contains("RSA") ? "_RSA_SIGN_CERT" : "_SM2_SIGN_CERT";
            String userCert = coreDataBaseDao.getInfo(msspID, certType);
            SignetResultFactory.resultMap.put("USER_CERT", userCert);
            List<SignDataInfos> signDataList = new ArrayList<>();
            SignDataInfos signDataInfos = new SignDataInfos();
            signDataInfos.setSignDataJobID(docTaskId);
            // The entry carries the hash from the init response as its data and the raw signature
            // bytes Base64-encoded as its signature, with the document task id as its job id.
            signDataInfos.setData(userSignDocuInitResponse.getHash());
            signDataInfos.setSignature(StringUtil.base64Encode(signData));
            signDataList.add(signDataInfos);
            SignetResultFactory.resultMap.put("SIGN_DATA_LIST", signDataList);
            AndroidUtil.sendMessage(2020, null, mainHandler);
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e, mainHandler);
        }
    }
}
