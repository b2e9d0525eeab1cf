/*
 * Runs on a worker thread to bind this device to a server account. It builds an activation request
 * from the stored APP_ID, the device info, and the user or enterprise fields in the Bundle, posts
 * it to m2/activedevice, and acts on the returned error code. On success it saves the app policy
 * and account ID to shared preferences, the phone, name, ID number and token to the database, and
 * the ID and phone to resultMap, then posts message 2114 to the main handler. ActiveUserRunnable
 * later reads CURRENT_MSSP_ID, APP_POLICY and the _TOKEN column written here. Failures go to
 * AndroidUtil.handleException or to a tip dialog.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseInfo;
import cn.org.bjca.signet.component.core.bean.params.UserInfo;
import cn.org.bjca.signet.component.core.bean.protocols.ActiveDeviceRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ActiveDeviceResponse;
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

/**
 * 设备激活
 * <p/>
 * 1、将本地设备与MSSP客户端的关系绑定
 * <p/>
 * 2、填充sharedPreferences和数据库
 */

public class ActiveDeviceRunnable implements CoreConstsInterface.BundleConsts, CoreConstsInterface.ServInterfaceConst, CoreConstsInterface.UserTypeConst, Runnable {

    private Context mContext;
    private Bundle bundle;
    private Handler mainHandler;

    private ActiveDeviceRunnable() {

    }

    @Override
    public void run() {
        // Gives this worker thread a Looper; Looper.loop at the end then blocks, processing
        // messages for this thread until its looper quits.
        Looper.prepare();

        String appID = "";
        String userType = "";

        try {
            ActiveDeviceRequest request = new ActiveDeviceRequest();
            ActiveDeviceResponse response;

            UserInfo userInfo;
            EnterpriseInfo enterpriseInfo;
            // APPId
            appID = ShareStoreUtil.getInfo(mContext, "APP_ID");
            request.setAppId(appID);
            // 上传设备信息
            request.setDeviceInfo(AndroidUtil.getDeviceInfo(mContext));

            // 用户信息
            userInfo = new UserInfo();
            // Bundle.getString returns null for an absent key, so missing user fields reach the
            // request as null.
            userInfo.setName(this.bundle.getString("BUNDLE_KEY_USER_NAME"));
            userInfo.setIdCard(this.bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
            userInfo.setIdCardType(this.bundle.getString("BUNDLE_KEY_CARD_TYPE"));
            request.setUserInfo(userInfo);
            String enterOrg = this.bundle.getString("BUNDLE_KEY_ENTER_ORG");
            // Whether an org is given decides the user type: an org that StringUtil.isEmpty
            // reports as empty gives PERSONAL with no enterprise info, while "OrgA", for example,
            // gives ENTERPRISE with ORG set to "OrgA".
            if (StringUtil.isEmpty(enterOrg)) {
                userType = "PERSONAL";
                request.setUserType(userType);
            } else {
                enterpriseInfo = new EnterpriseInfo();
                userType = "ENTERPRISE";
                request.setUserType(userType);
                enterpriseInfo.setORG(enterOrg);
                request.setEnterpriseInfo(enterpriseInfo);
            }

            // 发起请求
            response = (ActiveDeviceResponse) HttpUtil.postRequest(this.mContext, "m2/activedevice",
                    JsonUtil.object2Json(request), ActiveDeviceResponse.class);


            // 解析返回结果
            if (response.getErrCode().equalsIgnoreCase("0")) {
                // Success means an error code equal to "0", ignoring case; the policy and account
                // ID are saved under the preference keys that ActiveUserRunnable reads.
                ShareStoreUtil.setInfo(this.mContext, "APP_POLICY", response.getAppPolicy());
                ShareStoreUtil.setInfo(this.mContext, "CURRENT_MSSP_ID", response.getMsspID());

                // The ID and phone are also placed in the static resultMap so a later result
                // factory call can return them.
                SignetResultFactory.resultMap.put(SignetResultFactory.USER_MSSPID, response.getMsspID());//用户MSSP ID
                SignetResultFactory.resultMap.put(SignetResultFactory.USER_MOBILE, response.getMobile());//用户手机号码

                // insertMsspID runs before the updateInfo calls, all of which are keyed by the
                // same returned ID; name and ID number come from the Bundle, not the response.
                CoreDataBaseDao.getDaoInstance(this.mContext).insertMsspID(response.getMsspID());
                CoreDataBaseDao.getDaoInstance(this.mContext).updateInfo(response.getMsspID(), "_USER_PHONE", response.getMobile());
                CoreDataBaseDao.getDaoInstance(this.mContext).updateInfo(response.getMsspID(), "_USER_NAME", this.bundle.getString("BUNDLE_KEY_USER_NAME"));
                CoreDataBaseDao.getDaoInstance(this.mContext).updateInfo(response.getMsspID(), "_ID_CARD_NUM", this.bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
                CoreDataBaseDao.getDaoInstance(this.mContext).updateInfo(response.getMsspID(), "_TOKEN", response.getAccessToken());
                // Success is reported only through message 2114 on the main handler; run then
                // continues to Looper.loop.
                AndroidUtil.sendMessage(2114, null, this.mainHandler);
            } else if (response.getErrCode().equalsIgnoreCase("0x80001003")) {
                // On this error code the progress dialog is closed here, and the request code then
                // decides between an error result and a tip.
                DialogUtil.closeProcessDialog();
                int reqCode =
                        Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get(SignetResultFactory.REQ_CODE)));
                // For request codes 1007 and 2202 this error code ends the flow through the catch
                // block and handleException; for any other code the user only sees the server
                // message in a tip dialog.
                if (reqCode == 1007 ||
                        reqCode == 2202) {
                    throw new SignetApiException(response.getErrCode(), response.getErrMsg());
                }
                ((SignetCoreApiActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through runOnUiThread, which requires mContext to
                        // be a SignetCoreApiActivity; mainHandler is passed on to the dialog.
                        DialogUtil.showTipMsg(mContext, response.getErrMsg(), mainHandler, DialogUtil.TipDialogType.TYPE_TIP);
                    }
                });
                // Returning here skips Looper.loop, so the thread ends without entering its
                // message loop.
                return;
            } else {
                // 其它错误，抛出异常
                throw new SignetApiException(response.getErrMsg());
            }
        } catch (SignetApiException e) {
            // Only SignetApiException is caught; it goes to AndroidUtil.handleException with the
            // main handler, after which run reaches Looper.loop.
            AndroidUtil.handleException(e, this.mainHandler);
        }

        Looper.loop();
    }

    /**
     * The only usable constructor, because the no-argument one is private; it shows the progress
     * dialog immediately, before run starts.
     */
    public ActiveDeviceRunnable(Context context, Handler mainHandler, Bundle bundle) {
        this.bundle = bundle;
        this.mContext = context;
        this.mainHandler = mainHandler;
        DialogUtil.showProcessDialog(context);
    }
}
