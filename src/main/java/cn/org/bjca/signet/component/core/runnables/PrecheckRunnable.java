/*
 * Sends a precheck request whose content depends on the current request code, then routes the flow
 * based on the server's answer. Activation codes add a user type and an encoded auth code, and
 * registration adds the user's identity details. A successful answer either starts a follow-up
 * runnable on SignetCoreApiActivity.signetReqThread or sends message 2025. Server errors are
 * either thrown as exceptions or reported through resultMap with message 2111.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.ActiveCodeBean;
import cn.org.bjca.signet.component.core.bean.params.UserInfoBean;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckResponse;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

public class PrecheckRunnable implements  CoreConstsInterface.BundleConsts,CoreConstsInterface.ErrCodeConsts,CoreConstsInterface.MsgWhatConsts,CoreConstsInterface.OperTypeConst,CoreConstsInterface.RequestCodeConsts,CoreConstsInterface.ServInterfaceConst,CoreConstsInterface.UserStateConst,CoreConstsInterface.UserTypeConst,Runnable{

    private Bundle bundle;
    private Context context;
    private Handler mainHandler;

    public PrecheckRunnable(Context context, Handler mainHandler, Bundle bundle){
        this.context=context;
        this.mainHandler=mainHandler;
        this.bundle=bundle;
        DialogUtil.showProcessDialog(context);
    }

    @Override
    public void run() {
        // This gives the worker thread a Looper; Looper.loop() at the end then blocks this thread
        // until the looper is quit.
        Looper.prepare();
        try {
            PrecheckRequest precheckRequest=new PrecheckRequest();
            precheckRequest.setAppId(ShareStoreUtil.getInfo(context,"APP_ID"));
            precheckRequest.setDeviceInfo(AndroidUtil.getDeviceInfo(context));
            // REQ_CODE comes from the shared resultMap. If it is missing, String.valueOf yields
            // "null", and the resulting NumberFormatException is reported by the general catch.
            int reqCodeNum = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get("REQ_CODE")));
            switch (reqCodeNum) {
                case 1003://激活码激活流程
                case 1005:
                case 2201:
                    ActiveCodeBean activeCodeBean = JsonUtil.json2Object(bundle.getString("BUNDLE_KEY_ACTIVE_CODE"),ActiveCodeBean.class);
                    // "ActiveEnterprise" and "ActiveEnterpriseOperator", compared
                    // case-insensitively, give ENTERPRISE. A missing or unparsable code, or any
                    // other operation type, gives PERSONAL.
                    if(activeCodeBean!=null&&(activeCodeBean.getOperType().equalsIgnoreCase("ActiveEnterprise")||activeCodeBean.getOperType().equalsIgnoreCase("ActiveEnterpriseOperator"))){
                        precheckRequest.setUserType("ENTERPRISE");
                    }
                    else{
                        precheckRequest.setUserType("PERSONAL");
                    }
                    if(activeCodeBean!=null) {
                        // The auth code is the bean serialized back to JSON, UTF-8 encoded, then
                        // Base64 encoded. A null bean sends an empty auth code.
                        precheckRequest.setAuthCode(StringUtil.base64Encode(JsonUtil.object2Json(activeCodeBean).getBytes("utf-8")));
                    }
                    else{
                        precheckRequest.setAuthCode("");
                    }
                    break;
                case 1012://用户注册流程
                    // Registration builds the user details from the bundle and is always PERSONAL.
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setName(bundle.getString("BUNDLE_KEY_USER_NAME"));
                    userInfoBean.setIdCard(bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
                    userInfoBean.setIdCardType(bundle.getString("BUNDLE_KEY_CARD_TYPE"));
                    userInfoBean.setIdCardPositivePicture(bundle.getString("BUNDLE_KEY_IDCARD_POSPIC_FIELD"));
                    userInfoBean.setIdCardNegtivePicture(bundle.getString("BUNDLE_KEY_IDCARD_NEGPIC_FIELD"));
                    precheckRequest.setUserInfo(userInfoBean);
                    precheckRequest.setUserType("PERSONAL");
                    break;
                // Other request codes send only the app id and device info.
                default:
                    break;
            }
            PrecheckResponse precheckResponse=HttpUtil.postRequest(context,"m2/precheck",JsonUtil.object2Json(precheckRequest),PrecheckResponse.class);
            //判断precheck调用结果
            if(!precheckResponse.getErrCode().equalsIgnoreCase("0")){
                // 0x80001009 is passed on with the server's own code and message, while 0x80000000
                // is mapped to 0x12200000.
                if(precheckResponse.getErrCode().equalsIgnoreCase("0x80001009")){
                    throw new SignetApiException(precheckResponse.getErrCode(),precheckResponse.getErrMsg());
                }
                else if(precheckResponse.getErrCode().equalsIgnoreCase("0x80000000")){//服务异常，请检查激活码或用户信息等参数是否正确
                    throw new SignetApiException("0x12200000","异常:服务异常,请检查激活码或用户信息等参数是否正确");
                }
                else{//其他异常，返回给调用方 处理
                    // All other error codes are reported without an exception: the error goes into
                    // resultMap under 0x81100002 and message 2111 is sent.
                    SignetResultFactory.resultMap.put("ERR_CODE","0x81100002");
                    SignetResultFactory.resultMap.put("ERR_MSG",precheckResponse.getErrMsg());
                    AndroidUtil.sendMessage(2111,null,mainHandler);
                }
            }
            else{
                // AUTHCODE_RIGHT leads to registration with the auth code, and NO_USER is sent as
                // 2025. Any other result goes to device activation, and the new thread replaces
                // the activity's static signetReqThread.
                if(precheckResponse.getResult().equalsIgnoreCase("AUTHCODE_RIGHT")){
                    SignetCoreApiActivity.signetReqThread = new Thread(new RegwithAuthCodeRunnable(context, mainHandler,bundle));
                    SignetCoreApiActivity.signetReqThread.start();
                }
                else if(precheckResponse.getResult().equalsIgnoreCase("NO_USER")){
                    AndroidUtil.sendMessage(2025,null,mainHandler);
                }
                else{
                    SignetCoreApiActivity.signetReqThread = new Thread(new ActiveDeviceRunnable(context, mainHandler, bundle));
                    SignetCoreApiActivity.signetReqThread.start();
                }
            }
        }
        catch (SignetApiException ex){
        	AndroidUtil.handleException(ex,mainHandler);
        } 
        catch (Exception ex){
        	AndroidUtil.handleException(new SignetApiException(ex.getMessage()),mainHandler);
        }
        Looper.loop();
    }
}
