/*
 * Finishes a data-signing job on a worker thread. It reads the current mssp id and access token,
 * then picks the job description saved earlier as JSON in SignetResultFactory.tmpResult: the
 * add-sign-data result for request codes 1036 and 1050, the sign-init result otherwise.
 * CalculateUtil signs each item with the user's PIN and the signatures are posted to
 * m2/signdatafinish. For code 1050 a ReqOfflineCertRunnable is then started on
 * SignetCoreApiActivity.signetReqThread. Other codes merge the server's per-job results into the
 * local list, store certificate, group id and list in SignetResultFactory.resultMap and send
 * message 2020 to mainHandler. A SignetApiException is passed to AndroidUtil.handleException with
 * the same handler.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitDataFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitResponse;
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

import java.util.List;

/**
 * @类描述: 多数据摘要签名结束
 * @接口名称:m2/signdatafinish
 */
public class SignDataFinishRunnable implements CoreConstsInterface.CertPolicyConst,
        CoreConstsInterface.RequestCodeConsts, CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context;
    /**
     * The PIN is used to compute the signatures and, for request code 1050, is forwarded to
     * ReqOfflineCertRunnable.
     */
    private String userPin;
    private Handler mainHandler;

    public SignDataFinishRunnable(Context context, String userPin, Handler mainHandler) {
        this.context = context;
        this.userPin = userPin;
        this.mainHandler = mainHandler;
        // The progress dialog appears when the runnable is constructed, before run() is scheduled,
        // so the user sees it for the whole time the job waits and works.
        DialogUtil.showProcessDialog(context);
    }

    private SignDataFinishRunnable() {
    }

    @Override
    public void run() {
        /** 1.拿到 accessToken
         * 2.拿出输入的用户密码：userPin
         * 3.拿到签名原文数据：signData,及包含原文的报文
         * 4.计算签名结果
         * 5.组合必要的参数，请求接口。
         */
        try {
            String mspId = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
            CoreDataBaseDao coreDataBaseDao = CoreDataBaseDao.getDaoInstance(context);
            String accessToken = coreDataBaseDao.getInfo(mspId, "_TOKEN");
            // REQ_CODE goes through String.valueOf before parsing, so the map may hold it as an
            // Integer or a String. A missing key becomes the text "null" and parseInt throws
            // NumberFormatException, which is not a SignetApiException and so is not handled by
            // the catch below.
            int insUseFunc = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap
                    .get("REQ_CODE")));
            List<SignDataInfos> signDataList;
            String algoPolicy;
            String specAlgoPolicyID;
            String signCertType;
            String signDataGroupId;
            // Codes 1036 and 1050 read the job from TEMP_ADD_SIGN_RESULT. Every other code expects
            // TEMP_SIGNINIT_RESULT, which SignDataInitRunnable writes after m2/signinit succeeds.
            if (insUseFunc == 1036 || insUseFunc == 1050) {
                AddSignDataJobResponse addSignDataJobResponse = JsonUtil.json2Object(SignetResultFactory.tmpResult.get("TEMP_ADD_SIGN_RESULT"), AddSignDataJobResponse.class);
                signDataList = addSignDataJobResponse.getSignDataInfos();
                algoPolicy = addSignDataJobResponse.getAlgoPolicy();
                signCertType = addSignDataJobResponse.getSignType();
                // The response's dataType is passed to CalculateUtil as the specific algorithm
                // policy id, next to the general algoPolicy.
                specAlgoPolicyID = addSignDataJobResponse.getDataType();
                signDataGroupId = addSignDataJobResponse.getSignDataGroupId();
            } else {
                UserSignInitResponse userSignInitResponse = JsonUtil.json2Object(SignetResultFactory.tmpResult.get("TEMP_SIGNINIT_RESULT"), UserSignInitResponse.class);
                signDataList = userSignInitResponse.getSignDataInfos();
                algoPolicy = userSignInitResponse.getAlgoPolicy();
                signCertType = userSignInitResponse.getSignType();
                specAlgoPolicyID = userSignInitResponse.getDataType();
                signDataGroupId = userSignInitResponse.getSignDataGroupId();
            }
            // The list returned here is both the payload of the finish request and, for codes
            // other than 1050, the list later returned to the caller after the server's fields are
            // merged in.
            List<SignDataInfos>  signDataJobInfos = CalculateUtil.signDataFinish(context,signDataList,algoPolicy,signCertType,specAlgoPolicyID,mspId,userPin);
            UserSignInitDataFinishRequest userSignInitDataFinishRequest = new UserSignInitDataFinishRequest();
            userSignInitDataFinishRequest.setVersion("2.0");
            userSignInitDataFinishRequest.setAccessToken(accessToken);
            userSignInitDataFinishRequest.setSignDataGroupId(signDataGroupId);
            userSignInitDataFinishRequest.setSignDataInfos(signDataJobInfos);
            UserSignInitDataFinishResponse userSignInitDataFinishResponse = HttpUtil.postRequest(context, "m2/signdatafinish",
                    userSignInitDataFinishRequest, UserSignInitDataFinishResponse.class);
            // Only an error code equal to "0", ignoring case, counts as success. Anything else
            // aborts with the server's message, so no result is stored and no thread is started.
            if (!userSignInitDataFinishResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(userSignInitDataFinishResponse.getErrMsg());
            }
            // Code 1050 continues with the offline certificate request on a new thread, using the
            // group id the server echoed back. resultMap is not filled here and message 2020 is
            // not sent from this runnable.
            if (insUseFunc == 1050) {
                SignetCoreApiActivity.signetReqThread = new Thread(new ReqOfflineCertRunnable(context, mainHandler, userSignInitDataFinishResponse.getSignDataGroupId(), userPin));
                SignetCoreApiActivity.signetReqThread.start();
            } else {
                //（多)数据签名，需要组装userCert,将签名结果赋值回client
                String CERT_TYPE = "";
                // The certificate key comes from algorithm and sign type, for example "SM2_..."
                // with type "SIGN" gives "_SM2_SIGN_CERT" and "RSA_..." with "AUTH" gives
                // "_RSA_AUTH_CERT". An algoPolicy containing neither RSA nor SM2 leaves the key
                // empty.
                if (algoPolicy.contains("RSA")) {
                    CERT_TYPE = signCertType.equalsIgnoreCase("AUTH") ? "_RSA_AUTH_CERT"
                            : "_RSA_SIGN_CERT";
                } else if (algoPolicy.contains("SM2")) {
                    CERT_TYPE = signCertType.equalsIgnoreCase("AUTH") ? "_SM2_AUTH_CERT"
                            : "_SM2_SIGN_CERT";
                }
                String userCert = coreDataBaseDao.getInfo(mspId, CERT_TYPE);
                SignetResultFactory.resultMap.put("USER_CERT", userCert);
                SignetResultFactory.resultMap.put("SIGN_DATA_JOB_ID", userSignInitDataFinishResponse.getSignDataGroupId());

                //返回验签参数以及业务标识
                for (int i = 0; i < signDataJobInfos.size(); i++) {
                    // Each local item is paired with server items by job id, ignoring case, in a
                    // nested scan. Local items with no matching server entry keep only what
                    // CalculateUtil produced.
                    for (int j = 0; j < userSignInitDataFinishResponse.getSignDataInfos().size(); j++) {
                        if (signDataJobInfos.get(i).getSignDataJobID().equalsIgnoreCase(
                                userSignInitDataFinishResponse.getSignDataInfos().get(j).getSignDataJobID())) {
                            signDataJobInfos.get(i).setSignature(userSignInitDataFinishResponse.getSignDataInfos().get(j).getSignature());
                            signDataJobInfos.get(i).setErrCode(userSignInitDataFinishResponse.getSignDataInfos().get(j).getErrCode());
                            signDataJobInfos.get(i).setBusinessId(userSignInitDataFinishResponse.getSignDataInfos().get(j).getBusinessId());
                            // The server's sign parameters are taken only when the local item has
                            // none, so a locally computed value is never overwritten.
                            if (StringUtil.isEmpty(signDataJobInfos.get(i).getSignParame())) {
                                signDataJobInfos.get(i).setSignParame(userSignInitDataFinishResponse.getSignDataInfos().get(j).getSignParame());
                            }
                        }
                    }
                }
                // The merged list replaces any earlier SIGN_DATA_LIST in the shared result map
                // before the handler is told of success.
                SignetResultFactory.resultMap.put("SIGN_DATA_LIST", signDataJobInfos);
                AndroidUtil.sendMessage(2020, null, mainHandler);
            }
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e, mainHandler);
        }
    }
}
