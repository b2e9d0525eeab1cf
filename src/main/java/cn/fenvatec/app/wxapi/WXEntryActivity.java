/*
 * Bridges the app and the WeChat Open SDK. Static helpers create and register the shared IWXAPI,
 * send mini-program launch and share requests, and remember a WebView. The activity is opened with
 * WeChat's result intent, which it passes to handleIntent so that onResp receives the outcome.
 * wxApi is static state shared by all of these; the send and intent paths create it on demand,
 * while launchMiniProgram expects initWxApi to have run already. After a successful response that
 * is not a mini-program launch, the remembered WebView runs addContribute(); cancel, deny and
 * unsupported results show a toast, and the activity finishes in every case.
 */
package cn.fenvatec.app.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

import unnamed.ActivityViewModel;

public class WXEntryActivity extends BaseActivity<ActivityViewModel> implements IWXAPIEventHandler {

    /**
     * Null until initWxApi runs; shared by every instance and every static helper.
     */
    public static IWXAPI wxApi;
    /**
     * Soft, so the WebView can still be reclaimed under memory pressure; get() then returns null,
     * which callAddContributeJs ignores.
     */
    public static SoftReference<WebView> webViewRef;

    public static void initWxApi(BaseApplication application) {
        // Signature checking is off (false); registerApp is called right after with the same app
        // id.
        wxApi = WXAPIFactory.createWXAPI(application.getApplicationContext(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    public static void launchMiniProgram(Bundle bundle) {
        // A missing bundle or an empty mini-program name sends nothing.
        if (null == bundle) return;
        String userName = bundle.getString("wx_mp_name", "");
        String miniProgramTypeStr = bundle.getString("wx_mp_type", "");
        String path = bundle.getString("wx_mp_path", "");
        if (TextUtils.isEmpty(userName)) return;
        // Defaults to 0 when the type extra is absent or not numeric: "" or "abc" throw
        // NumberFormatException and leave 0, while "2" gives 2.
        int miniProgramType = 0;
        try {
            miniProgramType = Integer.parseInt(miniProgramTypeStr);
        } catch (Exception ignored) {
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.miniprogramType = miniProgramType;
        req.path = path;
        // Precondition: initWxApi must already have set wxApi.
        wxApi.sendReq(req);
    }

    public static void sendWxMessage(SendMessageToWX.Req req) {
        if (null == req) return;
        // Created lazily from the application context.
        if (null == wxApi) initWxApi(BaseApplication.getInstance());
        wxApi.sendReq(req);
    }

    public static void setWebViewRef(WebView webView) {
        // Each call replaces the previous reference; passing null stores a reference whose get()
        // returns null.
        webViewRef = new SoftReference<>(webView);
    }

    public static void callAddContributeJs(WebView webView) {
        if (null == webView) return;
        // Calls the global addContribute function defined by the loaded page.
        String script = "javascript:addContribute()";
        int version = Build.VERSION.SDK_INT;
        // evaluateJavascript exists only from KITKAT (API 19). Older devices load the javascript: URL
        // instead.
        if (version < Build.VERSION_CODES.KITKAT) {
            // 19以下使用
            webView.loadUrl(script);
        } else {
            // 19以上使用
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == wxApi) initWxApi(BaseApplication.getInstance());
        // handleIntent dispatches the parsed request or response to onReq or onResp on this
        // activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        if (null == wxApi) initWxApi(BaseApplication.getInstance());
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of type COMMAND_LAUNCH_WX_MINIPROGRAM get no toast and no JS call, but they still finish the activity.
        if (baseResp.getType() != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            int errCode;
            // errCode holds a string resource id here; 0 means no toast, so success and unknown
            // codes show nothing.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The reference may be unset or cleared; both give null, which
                    // callAddContributeJs ignores.
                    callAddContributeJs(null == webViewRef ? null : webViewRef.get());
                    errCode = 0;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    errCode = R.string.tip_wx_errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    errCode = R.string.tip_wx_errcode_deny;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    errCode = R.string.tip_wx_errcode_unsupported;
                    break;
                default:
                    errCode = 0;
                    break;
            }
            if (0 != errCode) Toast.makeText(this, errCode, Toast.LENGTH_SHORT).show();
        }
        // Finishes for every response type, so the activity never stays on screen.
        finish();
    }
}
