/*
 * Exposes page-script calls from a WebView to native code and turns each one into native work.
 * Request methods parse the JSON string into a parameter bean and copy its fields into a Bundle or
 * into the static maps of SignetResultFactory. They then start the matching Runnable on a new
 * thread, whose reference is kept in SignetCoreApiActivity.signetReqThread, so each call
 * overwrites the previous reference. The Runnables and the two navigation callbacks report back
 * through the Handler given to the constructor.
 */
package cn.org.bjca.signet.component.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.ConfirmIdPageInfoBean;
import cn.org.bjca.signet.component.core.bean.params.ParamEnterActiveDevice;
import cn.org.bjca.signet.component.core.bean.params.ParamUserActiveDevice;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.interfaces.SignetWebReqInterface;
import cn.org.bjca.signet.component.core.runnables.ActiveDeviceRunnable;
import cn.org.bjca.signet.component.core.runnables.ActiveUserRunnable;
import cn.org.bjca.signet.component.core.runnables.ReActiveRunnable;
import cn.org.bjca.signet.component.core.runnables.SelfRegRunnable;
import cn.org.bjca.signet.component.core.runnables.UploadIDPicRunnable;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

/**
 * 适配各种web端触发的API
 */
public class SignetWebReqAdapter implements CoreConstsInterface.BundleConsts, SignetWebReqInterface {

    /**
     * Must be an Activity, because signSettingBack casts it; it is also the Context that each
     * Runnable receives.
     */
    private Context context;
    private WebView webView;
    private SignetBaseCallBack baseCallBack;
    /**
     * Handler passed to the Runnables and used for the numbered messages posted from this class.
     */
    private Handler mHandler;

    /**
     * Private, so instances come only from the four-argument constructor at the end of the class.
     */
    private SignetWebReqAdapter() {

    }

    //激活用户
    @Override
    @JavascriptInterface
    public void activeUser(String agentJsonData) {
        // Methods annotated with @JavascriptInterface are called on a WebView thread, not the main
        // thread, so the work gets its own thread and the call returns to the page at once.
        SignetCoreApiActivity.signetReqThread = new Thread(new ActiveUserRunnable(context, mHandler, agentJsonData));
        SignetCoreApiActivity.signetReqThread.start();
    }

    @Override
    @JavascriptInterface
    public void alertWarnig(String info) {
    	DialogUtil.showTipMsg(context, info, mHandler, DialogUtil.TipDialogType.TYPE_TIP);
    }

    //设备激活
    @Override
    @JavascriptInterface
    public void enterpriseActiveDevice(String agentJsonData) {
        ParamEnterActiveDevice paramEnterActiveDevice = JsonUtil.json2Object(agentJsonData, ParamEnterActiveDevice.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_NAME", paramEnterActiveDevice.getName());
        bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", paramEnterActiveDevice.getIdCard());
        // Enterprise activation always sends the identity card type SF and adds the organisation,
        // while userActiveDevice takes the card type from the page.
        bundle.putString("BUNDLE_KEY_CARD_TYPE", IdCardType.SF.toString());
        bundle.putString(
                "BUNDLE_KEY_ENTER_ORG", paramEnterActiveDevice.getORG());
        SignetCoreApiActivity.signetReqThread = new Thread(new ActiveDeviceRunnable(context, mHandler, bundle));
        SignetCoreApiActivity.signetReqThread.start();
    }

    //输入手机号
    @Override
    @JavascriptInterface
    public void inputNumber(String userMobile) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_MOBILE", userMobile);
        // The mobile number and a self-registration flag of "1" go into the static result map
        // before the thread starts, so they are in place when SelfRegRunnable runs.
        SignetResultFactory.resultMap.put("USER_MOBILE", userMobile);
        SignetResultFactory.resultMap.put("USER_SELFREGISTER", "1");
        SignetCoreApiActivity.signetReqThread = new Thread(new SelfRegRunnable(context, mHandler, bundle));
        SignetCoreApiActivity.signetReqThread.start();
    }

    @Override
    public void messgeErrorBack() {
        // This method has no @JavascriptInterface annotation, so on Android 4.2 and later page
        // scripts cannot call it; it only posts message 2024 with no payload.
        AndroidUtil.sendMessage(2024, null, mHandler);
    }

    //设备激活（提交身份证信息）
    @Override
    @JavascriptInterface
    public void onSubmitIDInfo(String name) {
        // Empty input skips the map update, but the upload still starts with whatever values the
        // OCR map already holds.
        if(!StringUtil.isEmpty(name)){
            ConfirmIdPageInfoBean confirmIdPageInfoBean = JsonUtil.json2Object(name,ConfirmIdPageInfoBean.class);
            SignetResultFactory.ocrInfoMap.put("USER_NAME", confirmIdPageInfoBean.getName());
            SignetResultFactory.ocrInfoMap.put("USER_ID_CARD_NUMBER", confirmIdPageInfoBean.getCardNum());
            SignetResultFactory.ocrInfoMap.put("USER_ID_CARD_PERIOD", confirmIdPageInfoBean.getPeriod());
        }
        SignetCoreApiActivity.signetReqThread = new Thread(new UploadIDPicRunnable(context,mHandler));
        SignetCoreApiActivity.signetReqThread.start();
    }

    //重新激活
    @Override
    @JavascriptInterface
    public void reactive() {
        // Unlike the other requests, ReActiveRunnable gets no Handler.
        SignetCoreApiActivity.signetReqThread = new Thread(new ReActiveRunnable(context));
        SignetCoreApiActivity.signetReqThread.start();
    }


    @Override
    @JavascriptInterface
    public void showToast(String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    @JavascriptInterface
    public void signSettingBack() {
        // The value 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so a page locked to landscape
        // is set back to portrait before message 2115 is posted; other orientations are left as
        // they are.
        if (((Activity) context).getRequestedOrientation() == 0) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AndroidUtil.sendMessage(2115, null, mHandler);
    }

    @Override
    @JavascriptInterface
    public void userActiveDevice(String agentJsonData) {
        ParamUserActiveDevice paramUserActiveDevice = JsonUtil.json2Object(
                agentJsonData, ParamUserActiveDevice.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_NAME", paramUserActiveDevice.getName());
        bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", paramUserActiveDevice.getIdCardNumber());
        // The card type comes from the page JSON here, and no organisation key is added, unlike in
        // enterpriseActiveDevice.
        bundle.putString("BUNDLE_KEY_CARD_TYPE", paramUserActiveDevice.getType());

        SignetCoreApiActivity.signetReqThread = new Thread(new ActiveDeviceRunnable(context, mHandler, bundle));
        SignetCoreApiActivity.signetReqThread.start();
    }

    public SignetWebReqAdapter(Context context, WebView webView, SignetBaseCallBack baseCallBack, Handler handler) {
        this.context = context;
        this.webView = webView;
        this.baseCallBack = baseCallBack;
        this.mHandler = handler;
    }

}
