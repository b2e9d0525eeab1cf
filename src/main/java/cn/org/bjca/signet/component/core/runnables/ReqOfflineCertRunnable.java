/*
 * Requests certificates for keys generated on the device, then uploads signatures that were cached
 * while offline. The public constructor stores the context, handler, job id and PIN, and shows a
 * progress dialog. run reads the current MSSP id and app policy, builds one P10 per
 * soft-certificate policy, posts them, saves the returned certificates, and replays every cached
 * signature file to the server. It then fills SignetResultFactory's result map and messages the
 * handler. Any step that throws SignetApiException skips the remaining steps and is passed to
 * AndroidUtil.handleException with the same handler.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.OfflineSignDataInfos;
import cn.org.bjca.signet.component.core.bean.params.OfflineSignStoreBean;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.OfflineSignUploadRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqOffliceCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqOfflineCertResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CertUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqOfflineCertRunnable implements CoreConstsInterface.MsgWhatConsts , CoreConstsInterface.ErrCodeConsts ,
        CoreConstsInterface.ErrMsgConsts , CoreConstsInterface.ServInterfaceConst , CoreConstsInterface.CertPolicyConst , Runnable {

    /**
     * Being private, this constructor leaves the four-argument one as the only way to build an
     * instance, so the fields below are always set.
     */
    private ReqOfflineCertRunnable(){}

    @Override
    public void run() {
        try {
            // The current MSSP id keys every database read and write below, and its first nine
            // characters name the cache folder.
            String msspId = ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID");
            ReqOffliceCertRequest request = new ReqOffliceCertRequest();
            request.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_TOKEN"));
            // The caller's groupId is sent as the sign-data job id.
            request.setSignDataJobID(groupId);
            AppPolicy policy = JsonUtil.json2Object(ShareStoreUtil.getInfo(context,"APP_POLICY"),AppPolicy.class);
            // The same policy list drives both P10 generation and certificate storage, so the two
            // loops see the same policies.
            List<CertPolicy> policies = policy.getCertPolicys();
            Map<String, String> reqMap = new HashMap<String, String>();
            for(CertPolicy certPolicy : policies)
            {
                // The DN is rebuilt for each policy, giving for example "C=CN;CN=<user
                // name>;UID=<msspId>".
                StringBuilder certDn = new StringBuilder();
                certDn.append("C=")
                        .append("CN")
                        .append(";CN=")
                        .append(CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_USER_NAME"))
                        .append(";UID=")
                        .append(msspId);
                // Only SOFT_CERT policies produce a P10, and other policies add nothing to the
                // request map.
                if(certPolicy .getCertGenType().equalsIgnoreCase("SOFT_CERT"))
                {
                    try {
                        // Entries are keyed by policy id so returned certificates can be matched
                        // back. Algorithm RSA selects genRSAP10 and any other value selects
                        // genSM2P10. Sign type AUTH selects the auth suffix and anything else the
                        // sign suffix, so SM2 with SIGN uses "_SM2_OFFLINE_SIGN_RANDOM".
                        reqMap.put(certPolicy.getId(),certPolicy .getAlgoPolicy().equalsIgnoreCase("RSA") ?
                                CertUtil.genRSAP10(context, certDn.toString(),certPolicy.getKeyLength(),msspId, certPolicy.getSignType()
                                        .equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_RANDOM" : "_RSA_OFFLINE_SIGN_RANDOM", userPin)
                                :
                                CertUtil.genSM2P10(context, certDn.toString(), certPolicy.getKeyLength(), msspId, certPolicy.getSignType()
                                        .equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_RANDOM" : "_SM2_OFFLINE_SIGN_RANDOM",userPin));
                    } catch (Exception e) {
                        // Any generation failure ends the whole run through the outer catch.
                        throw new SignetApiException(e.getMessage());
                    }
                }
            }

            request.setP10Map(reqMap);

            ReqOfflineCertResponse response =
                    HttpUtil.postRequest(context,"m2/reqlocalcert",JsonUtil.object2Json(request),ReqOfflineCertResponse.class);

            // Only the error code "0" counts as success, and anything else raises the server's
            // message.
            if(!response.getErrCode().equalsIgnoreCase("0"))
            {
                throw new SignetApiException(response.getErrMsg());
            }
            else
            {
                // The returned map is expected to use the same policy ids as the P10 map; a
                // missing id yields null, which is passed on to updateInfo as is.
                Map<String, String> certMap = response.getCerts();
                for(CertPolicy tempPolicy : policies)
                {
                    // Certificates are stored only for SOFT_CERT policies, and the suffix is
                    // chosen by the same RSA/AUTH rules used for the random suffix.
                    if(!tempPolicy.getCertGenType().equalsIgnoreCase("COORDINATION"))
                    {
                        if(tempPolicy.getCertGenType().equalsIgnoreCase("SOFT_CERT"))
                        {
                            CoreDataBaseDao.getDaoInstance(context)
                                    .updateInfo(msspId,
                                            (tempPolicy.getAlgoPolicy().equalsIgnoreCase("RSA") ?
                                                    (tempPolicy.getSignType().equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_CERT" : "_RSA_OFFLINE_SIGN_CERT")
                                                    :
                                                    (tempPolicy.getSignType().equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_CERT" : "_SM2_OFFLINE_SIGN_CERT")),
                                                        certMap.get(tempPolicy.getId()));
                        }

                    }

                }
            }

            // Upload cached offline signatures; any failure here is reported as a SignetApiException
            try {
                String appId = ShareStoreUtil.getInfo(context,"APP_ID");
                // The folder path is external storage, then OFFLINE_SIGN_CACHE_FOLDER, then appId,
                // then the first nine characters of msspId. An id shorter than nine characters
                // throws, and the catch below turns that into a SignetApiException.
                File cacheDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() +
                        OFFLINE_SIGN_CACHE_FOLDER + "/" + appId + "/" + msspId.substring(0,9));

                if(!cacheDir.exists())
                {
                    // Creating the folder lets listFiles see an empty directory on first use, and
                    // the null check below still covers a folder that could not be made.
                    cacheDir.mkdirs();
                }

                File[] offlineCachedFiles = cacheDir.listFiles();

                if(offlineCachedFiles != null && offlineCachedFiles.length != 0)
                {
                    // One request object is reused for all files, with the MSSP id set once.
                    OfflineSignUploadRequest uploadRequest = new OfflineSignUploadRequest();
                    uploadRequest.setMsspId(msspId);
                    for(File tempFile : offlineCachedFiles)
                    {
                        FileInputStream fis = null;
                        try{
                            fis = new FileInputStream(tempFile);
                            byte[] buf = new byte[fis.available()];
                            fis.read(buf);
                            String tempStr = new String(buf,"utf-8");
                            OfflineSignStoreBean tempBean = JsonUtil.json2Object(tempStr, OfflineSignStoreBean.class);
                            // The certificate and token are taken from the first cached file only,
                            // and later files reuse them.
                            if(StringUtil.isEmpty(uploadRequest.getSignCert()))
                            {
                                uploadRequest.setSignCert(tempBean.getSignCert());
                                uploadRequest.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_TOKEN"));
                            }
                            OfflineSignDataInfos signInfo = new OfflineSignDataInfos();
                            signInfo.setHash(tempBean.getHash());
                            signInfo.setAlgoPolicy(tempBean.getAlgoPolicy());
                            signInfo.setSignature(tempBean.getSignatrue());
                            signInfo.setSignDate(tempBean.getSignDate());
                            // Clearing the list means each post carries only the current file's
                            // signature, so each file becomes one request.
                            uploadRequest.getSignDataInfos().clear();
                            uploadRequest.getSignDataInfos().add(signInfo);

                            MsspResponseBase uploadResponse = HttpUtil.postRequest(context
                                    ,"m2/recordlocalsigndata"
                                    ,JsonUtil.object2Json(uploadRequest)
                                    ,MsspResponseBase.class);

                            if(!uploadResponse.getErrCode().equalsIgnoreCase("0"))
                            {
                                throw new SignetApiException(uploadResponse.getErrMsg());
                            }
                            // A file is deleted only after the server accepts it. A failure stops
                            // the loop and leaves that file and any unprocessed ones for a later
                            // run.
                            tempFile.delete();
                        }catch (Exception e)
                        {
                            // Upload and parse errors are rewrapped with their message and end the
                            // run.
                            throw new SignetApiException(e.getMessage());
                        }
                        finally {
                            if(fis != null)
                            {
                                // The stream is closed even when the upload throws.
                                fis.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new SignetApiException(e.getMessage());
            }

            // This point is reached only after the certificates are stored and every cached file
            // has been uploaded.
            SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("USER_MSSPID",msspId);
            SignetResultFactory.resultMap.put("USER_MOBILE",CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_USER_PHONE"));
            SignetResultFactory.resultMap.put("USER_NAME",CoreDataBaseDao.getDaoInstance(context).getInfo(msspId,"_USER_NAME"));

            // Message code 2110 goes to the main handler after the result map is filled.
            AndroidUtil.sendMessage(2110,null,mainHandler);
        }catch (SignetApiException sae)
        {
            // Errors reach the same handler through AndroidUtil.handleException.
            AndroidUtil.handleException(sae,mainHandler);
        }
    }

    private Context context;
    private Handler mainHandler;
    private String groupId;
    private String userPin;

    public ReqOfflineCertRunnable(Context context, Handler mainHandler, String groupId, String userPin) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.groupId = groupId;
        this.userPin = userPin;

        // The progress dialog appears as soon as the runnable is constructed, before run starts.
        DialogUtil.showProcessDialog(context);
    }
}
