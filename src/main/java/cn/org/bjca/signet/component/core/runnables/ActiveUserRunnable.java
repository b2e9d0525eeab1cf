/*
 * Activates the user account and obtains coordination certificates on a worker thread. It reads
 * the account ID, app policy and token that ActiveDeviceRunnable stores, and takes the OTP and PIN
 * from the JSON params. The encrypted PIN and per-policy signing parameters go to m2/useractive;
 * the activation result is turned into a p10map per policy and sent to m2/reqcert. Each returned
 * certificate is stored in a database column chosen by the policy's algorithm and sign type. Only
 * policies whose generation type is COORDINATION take part in the three policy passes. Completion
 * is posted as message 2116, and for some request codes the PIN is left in resultMap for
 * SignDataPinFactory to return.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.ParamActiveUser;
import cn.org.bjca.signet.component.core.bean.protocols.ActiveUserRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ActiveUserResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserReqCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserReqCertResponse;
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

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every input besides params comes from shared preferences, the database or the static resultMap,
 * so those must be populated before run is called.
 */
public class ActiveUserRunnable implements CoreConstsInterface.CertPolicyConst, CoreConstsInterface.ServInterfaceConst, Runnable {

    private Context context;
    /**
     * JSON text parsed into ParamActiveUser at the start of run; it supplies the OTP and, for most
     * request codes, the PIN.
     */
    private String params;
    private Handler mainHandler;

    private ActiveUserRunnable() {

    }

    @Override
    public void run() {
        String userID = "";

        String accessToken = "";
        String pinOne = "";
        String otp = "";

        try {
            ParamActiveUser paramActiveUser = JsonUtil.json2Object(params, ParamActiveUser.class);
            // REQ_CODE must be present and numeric; otherwise parseInt throws and the general
            // catch at the end reports it through handleException.
            int req = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get(SignetResultFactory.REQ_CODE)));

            // For request codes 2201 and 2202 the PIN comes from the PIN_GEN_CERT preference and
            // the one in params is ignored; every other code uses pinOne from params.
            if (req == 2201 || req == 2202) {
                pinOne = ShareStoreUtil.getInfo(context, "PIN_GEN_CERT");
            } else {
                pinOne = paramActiveUser.getPinOne();
            }
            otp = paramActiveUser.getOtp();
            // The account ID is the one ActiveDeviceRunnable saved, and the token is read from the
            // database row keyed by that ID.
            userID = ShareStoreUtil.getInfo(this.context, "CURRENT_MSSP_ID");
            accessToken = CoreDataBaseDao.getDaoInstance(this.context).getInfo(userID, "_TOKEN");

            // 调用安全组件加密口令，口令为空时不加密
            String encPin = !StringUtil.isEmpty(pinOne) ? SymKeyUtil.encPin(pinOne) : "";

            ActiveUserRequest request = new ActiveUserRequest();

            request.setAccessToken(accessToken);//服务端分配的接入令牌
            request.setEncPin4Back(encPin);//加密后的口令

            // Filled in place by CalculateUtil.genParamsWithPolicy, with one call per COORDINATION
            // policy, and then sent as certParams.
            HashMap<String, String> certParams = new HashMap<String, String>();
            String appPolicyStr = ShareStoreUtil.getInfo(this.context, "APP_POLICY");
            AppPolicy appPolicy = JsonUtil.json2Object(appPolicyStr, AppPolicy.class);
            // This list drives three passes below (signing parameters, p10map and certificate
            // storage), each filtering on COORDINATION ignoring case.
            List<CertPolicy> certPolicys = appPolicy.getCertPolicys();//获取证书策略

            /**
             * 证书申请终端协同部分生成签名参数
             */
            for (CertPolicy cp : certPolicys) {
                if (cp.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    CalculateUtil.genParamsWithPolicy(context, otp, pinOne, userID, certParams, cp);
                }
            }

            request.setCertParams(certParams);//协同签名参数
            ActiveUserResponse response = HttpUtil.postRequest(this.context, "m2/useractive",
                    JsonUtil.object2Json(request), ActiveUserResponse.class);

            // 解析返回结果
            if (response.getErrCode().equalsIgnoreCase("0x80001012")) {
                // Error 0x80001012 ends the flow with a tip dialog on the UI thread rather than an
                // error result; the progress dialog is closed first.
                DialogUtil.closeProcessDialog();
                ((SignetCoreApiActivity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showTipMsg(context, response.getErrMsg(), mainHandler, DialogUtil.TipDialogType.TYPE_TIP);
                    }
                });
                // Returning here skips the certificate request and storage steps below.
                return;
            } else if (!response.getErrCode().equalsIgnoreCase("0")) {
                // Any other code besides "0" becomes a SignetApiException, which the catch at the
                // end rewraps and passes to handleException.
                throw new SignetApiException(response.getErrMsg());
            }

            // Filled in place by genP10withPolicy for each COORDINATION policy, using the
            // activation result returned by m2/useractive.
            HashMap<String, String> p10map = new HashMap<String, String>();
            for (CertPolicy cp : certPolicys) {
                if (cp.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    CalculateUtil.genP10withPolicy(this.context, userID, pinOne, response.getUserActiveResult(), cp, p10map);
                }
            }

            UserReqCertRequest reqCertRequest = new UserReqCertRequest();
            reqCertRequest.setVersion("2.0");
            // The token is read from the database again rather than reusing the earlier value, so
            // whatever is stored under _TOKEN at this point is what gets sent.
            accessToken = CoreDataBaseDao.getDaoInstance(this.context).getInfo(userID, "_TOKEN");
            reqCertRequest.setAccessToken(accessToken);
            reqCertRequest.setP10Map(p10map);

            UserReqCertResponse reqCertResponse = HttpUtil.postRequest(this.context, "m2/reqcert",
                    JsonUtil.object2Json(reqCertRequest), UserReqCertResponse.class);

            // 解析返回结果
            if (!reqCertResponse.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetApiException(reqCertResponse.getErrMsg());
            }

            // Looked up below with each policy's ID as the key.
            Map<String, String> certs = reqCertResponse.getCerts();
            String certColumn = "";

            // Limits the name extraction below to one run, even when several COORDINATION policies
            // return certificates.
            boolean nameSingle = false;
            for (CertPolicy cp : certPolicys) {
                if (cp.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    // The column is chosen ignoring case: e.g. algoPolicy "rsa" with signType
                    // "Sign" gives _RSA_SIGN_CERT, RSA with any other sign type gives
                    // _RSA_AUTH_CERT, and any algorithm other than RSA goes to the SM2 columns, so
                    // "SM2" with "ENC" gives _SM2_AUTH_CERT.
                    if (cp.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                        if (cp.getSignType().equalsIgnoreCase("SIGN")) {
                            // RSA 签名 证书
                            certColumn = "_RSA_SIGN_CERT";
                        } else {
                            //RSA 加密 证书
                            certColumn = "_RSA_AUTH_CERT";
                        }
                    } else {
                        if (cp.getSignType().equalsIgnoreCase("SIGN")) {
                            //SM2 签名 证书
                            certColumn = "_SM2_SIGN_CERT";
                        } else {
                            //SM2 加密 证书
                            certColumn = "_SM2_AUTH_CERT";
                        }
                    }
                    // Only for account IDs starting with ENA_, the holder's name is taken from the
                    // first coordination certificate, overwriting the _USER_NAME that
                    // ActiveDeviceRunnable wrote from the Bundle.
                    if (userID.startsWith("ENA_") && !nameSingle) {
                        //解析证书获取个人姓名
                        HashMap<String, String> resultMap = new HashMap<String, String>();
                        // The local resultMap declared just above shadows
                        // SignetResultFactory.resultMap and only holds the parsed subject parts;
                        // the certificate text is base64-decoded and parsed as X.509.
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate mCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                                StringUtil.base64Decode(certs.get(cp.getId()))));
                        String DN = mCert.getSubjectDN().getName();
                        // The DN is split on commas and each part on '=', so "CN=Name,OU=Unit"
                        // gives CN to Name and OU to Unit; a part with no '=' maps to an empty
                        // string, and a value containing '=' keeps only the text before it.
                        String[] strs = DN.split(",");

                        for (int i = 0; i < strs.length; i++) {
                            String[] str = strs[i].split("=");
                            if (str.length == 1) {
                                resultMap.put(str[0], "");
                            } else {
                                resultMap.put(str[0], str[1]);
                            }
                        }
                        // The CN value from the local map becomes the stored user name.
                        CoreDataBaseDao.getDaoInstance(this.context).updateInfo(userID, "_USER_NAME", resultMap.get("CN"));
                        nameSingle = true;
                    }
                    // Each COORDINATION policy stores its certificate in the chosen column and
                    // resets the two _FINGER_ columns to empty strings; with several policies the
                    // resets repeat.
                    CoreDataBaseDao.getDaoInstance(this.context).updateInfo(userID, certColumn, certs.get(cp.getId()));
                    CoreDataBaseDao.getDaoInstance(this.context).updateInfo(userID, "_FINGER_ENC_RESULT", "");
                    CoreDataBaseDao.getDaoInstance(this.context).updateInfo(userID, "_FINGER_IV", "");
                }
            }
            //直接输入PIN 操作后用于返回Result 的PIN 码临时缓存
            switch (req) {
                // For these request codes the PIN stays in the shared resultMap so
                // createSignDataPinResult can copy it into its result, which then blanks and
                // clears it; other codes leave no PIN behind.
                case 1002:
                case 1008:
                case 1001:
                case 1009:
                case 1078:
                case 1079:
                case 1031:
                case 1036:
                    SignetResultFactory.resultMap.put(SignetResultFactory.USER_PIN, pinOne);
                    break;
                default:
                    break;
            }
            //把隐私清单置为已阅读
            CoreDataBaseDao.getDaoInstance(context).updateInfo(userID, "_PRIVACY_READ_STATUS", "true");
            // Reached only after every step above succeeded; the privacy list has just been marked
            // read, and message 2116 is posted to the main handler.
            AndroidUtil.sendMessage(2116, null, this.mainHandler);
        } catch (Exception e) {
            // Every exception, including parse, certificate and the SignetApiExceptions thrown
            // above, is rewrapped as a new SignetApiException that carries only its message, so
            // the original type and error code are not passed on.
            AndroidUtil.handleException(new SignetApiException(e.getMessage()), this.mainHandler);
        }
    }

    /**
     * The public constructor shows the progress dialog at once; the no-argument constructor is
     * private, so all three fields are set before run.
     */
    public ActiveUserRunnable(Context context, Handler mainHandler, String params) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.params = params;
        DialogUtil.showProcessDialog(context);
    }
}
