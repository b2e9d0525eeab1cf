/*
 * Shows a web page inside an in-app WebView fragment and links the page's script to native
 * screens, sharing and login. Static launchers put the URL, plus an optional banner id or
 * user-refresh flag, into the fragment arguments, and resolveUrl later appends tracking query
 * parameters to every URL it resolves. The nested WebClient tracks URL changes, including in-page
 * history changes reported by an injected script, so it can notify the fragment and switch screen
 * orientation. registerJsHandlers maps bridge action names to handlers that parse a JSON payload
 * and then open an AppConfig screen, send a local broadcast or finish the fragment. The share flow
 * keeps the parsed Share in a field, shows an action sheet and sends the page to WeChat or QQ,
 * downloading a thumbnail first when the payload names one.
 */
package cn.fenvatec.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.result.ShareResult.Share;
import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.bridge.BaseWebFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.ChromeClientBase;
import unnamed.BaseWebViewClient;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.QQShareClient;
import unnamed.ShareError;
import unnamed.ShareResultListener;
import unnamed.WebClientBase;

/**
 * Each page load passes through resolveUrl for tracking parameters and through onLoadingUrl for
 * the special __back__ and __target__ query flags; back presses go through onBackPressed, which
 * may report authentication state before leaving.
 */
public class SimpleWebFragment extends BaseWebFragment<ActivityViewModel> {

    // Public Static Methods
    public static void launchWebPage(BaseActivity<?> activity, String url) {
        // A null activity or an empty URL makes the call do nothing, with no error; the URL is
        // stored under the same literal key in every launcher.
        if (activity != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            activity.startFragment(SimpleWebFragment.class, args);
        }
    }

    /**
     * The banner id is read back in resolveUrl and sent as the act_id query parameter; a null or
     * empty id means act_id is not appended.
     */
    public static void launchWebPageWithBanner(BaseActivity<?> activity, String url, String bannerId) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            args.putString(kBannerId, bannerId);
            activity.startFragment(SimpleWebFragment.class, args);
        }
    }

    public static void launchWebPageFrom(BaseFragment<?> fragment, String url) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            fragment.startFragment(SimpleWebFragment.class, args);
        }
    }

    /**
     * Same as launchWebPageWithBanner, but started from a fragment so the new page opens from that
     * fragment's stack.
     */
    public static void launchWebPageWithBannerFrom(BaseFragment<?> fragment, String url, String bannerId) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            args.putString(kBannerId, bannerId);
            fragment.startFragment(SimpleWebFragment.class, args);
        }
    }

    /**
     * The true flag is read in onContentViewCreated and makes both onBackPressed and
     * onFragmentPause ask AppConfig to refresh the user status.
     */
    public static void launchWebPageAndRefreshUser(BaseActivity<?> activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putBoolean(kUpdateUserStatusAtFinish, true);
            args.putString("BaseWebFragment.LoadUrl", url);
            activity.startFragment(SimpleWebFragment.class, args);
        }
    }

    public static void launchWebPageAndRefreshUserFrom(BaseFragment<?> fragment, String url) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putBoolean(kUpdateUserStatusAtFinish, true);
            args.putString("BaseWebFragment.LoadUrl", url);
            fragment.startFragment(SimpleWebFragment.class, args);
        }
    }

    /**
     * Argument key for the refresh flag; the public field below holds its value once
     * onContentViewCreated has read the arguments.
     */
    private static final String kUpdateUserStatusAtFinish = "UpdateUserStatusAtFinish";
    public boolean updateUserStatusAtFinish = false;

    /**
     * Receives null when the download fails, when there is no network or when the image URL is
     * empty, so implementers must handle a missing bitmap.
     */
    public interface BitmapCallback { public void onBitmap(Bitmap bm); }
    private static final String kBannerId = "SimpleWebFragment.BannerId";

    /**
     * Last non-zero scaled content height seen by notifyPageLoaded; stays 0 until the WebView
     * reports a measured height.
     */
    public float contentHeight = 0.0f;
    /**
     * Set to true in onLoadingUrl when a URL carries __back__=finish; nothing in this class resets
     * it, so later pages in the same fragment also close on back.
     */
    public boolean finishOnBack = false;

    // Bridge Methods
    @Override
    public String getBridgeName() {
        return "YLApp";
    }

    @Override
    public boolean isJsInterfaceDisabled() { return false; }

    // Outter Methods
    public void onPageLoaded(String url, float height) {}
    /**
     * Subclass hooks; onImageLoaded is called with a null image on every distinct URL change, so
     * overrides must accept null.
     */
    public void onImageLoaded(String url, Bitmap image) {}

    // Inner Methods
    public final void notifyPageLoaded(String url) {
        // Example: a content height of 500 at density 2.0 gives 1000; if that differs from the
        // cached value it is stored first, while a height of 0 (page not measured yet) keeps the
        // previous cached value, and in both cases onPageLoaded receives the cached height.
        float h = getScaledContentHeight();
        if (h != 0 && contentHeight != h) {
            contentHeight = h;
            onPageLoaded(url, contentHeight);
        } else {
            onPageLoaded(url, contentHeight);
        }
    }

    /**
     * Only broadcasts when the current URL is the auth URL; the sender's toString goes into
     * FragmentName so that onFragmentResult in this class can ignore its own broadcast and reload
     * only the other instances.
     */
    public final void notifyAuthFinish() {
        if (isAuthUrl()) {
            Bundle args = new Bundle();
            args.putString("FragmentName", this.toString());
            sendLocalBroadcast("AuthFinish", args);
        }
    }

    public final void refreshIcBank() {
        // An empty URL is used when there is no WebView, so the check below fails without a null
        // dereference.
        String url = getWebView() == null ? "" : getWebView().getUrl();
        // Matches when the URL contains either path fragment anywhere, including in a query
        // string.
        if (url != null && !TextUtils.isEmpty(url) &&
                (url.contains("/m/bankindex") || url.contains("/webapp/doctor/agent"))) {
            Bundle args = new Bundle();
            args.putString("FragmentName", this.toString());
            sendLocalBroadcast("RefreshICBankAndSingIn", args);
        }
    }

    public final void notifyImageLoaded(String url, Bitmap image) {
        onImageLoaded(url, image);
    }

    /**
     * 扩展Lib库的webclient
     */
    public static class WebClient extends BaseWebViewClient {
        /**
         * Soft references keep this client from holding the activity and fragment strongly, so
         * every use must check for null and do nothing when they are gone.
         */
        public SoftReference<BaseActivity> activityRef;
        public SoftReference<SimpleWebFragment> fragmentRef;

        /**
         * Starts empty, so the first real URL is always treated as a change; repeated reports of
         * the same URL are ignored.
         */
        public String lastUrl = "";

        public final boolean isSignaturePage(String url) {
            return url != null && url.contains("/webapp/doctor/agent/signature");
        }

        public WebClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity);
            activityRef = new SoftReference<>(activity);
            fragmentRef = new SoftReference<>(fragment);
        }

        /**
         * Called both from onPageStarted and from page script through JsRouter; the url must be
         * non-null because equals is called on it.
         */
        public final void handleUrlChange(String url) {
            if (!url.equals(lastUrl)) {
                lastUrl = url;
                Log.d("SimpleWebFragment: ", url);

                // 通知
                SimpleWebFragment f = fragmentRef.get();
                // A null bitmap here tells the fragment that the page changed, not that an image
                // loaded.
                if (f != null) f.notifyImageLoaded(url, null);

                // 切换切换横竖屏幕
                if (isSignaturePage(url)) {
                    Activity a = activityRef.get();
                    if (a != null) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    Activity a = activityRef.get();
                    if (a != null) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        /**
         * Wraps history.pushState and history.replaceState and listens for hashchange, so in-page
         * navigation that never triggers onPageStarted still reports the new location through
         * window.AndroidWebView.onUrlChange.
         */
        public final void injectHistoryHook(WebView view) {
            // 注入 history hook
            String history_hook = "javascript:(function(history){";
            history_hook += "var pushState = history.pushState;";
            history_hook += "history.pushState = function(){";
            // The original function is applied first, so document.location.href already holds the
            // new URL when it is reported.
            history_hook += "  pushState.apply(history, arguments);";
            history_hook += "  window.AndroidWebView.onUrlChange(document.location.href);";
            history_hook += "};";
            history_hook += "var replaceState = history.replaceState;";
            history_hook += "history.replaceState = function(){";
            history_hook += "  replaceState.apply(history, arguments);";
            history_hook += "  window.AndroidWebView.onUrlChange(document.location.href);";
            history_hook += "};";
            history_hook += "window.addEventListener('hashchange', function(){";
            history_hook += "  window.AndroidWebView.onUrlChange(document.location.href);";
            history_hook += "}, false);";
            history_hook += "})(window.history);";
            view.evaluateJavascript(history_hook, null);
        }

        public final void addJsInterface(WebView view) {
            // The name must match the window.AndroidWebView object that the injected history
            // script calls.
            view.addJavascriptInterface(new JsRouter(), "AndroidWebView");
        }

        /**
         * Methods marked with JavascriptInterface run on a WebView background thread, not the main
         * thread, so handleUrlChange may run off the main thread when called from here.
         */
        public class JsRouter {
            @JavascriptInterface
            public void onUrlChange(String url) {
                handleUrlChange(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reports the URL as soon as navigation begins, so orientation and image notifications
            // happen before the page finishes.
            handleUrlChange(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            SimpleWebFragment f = fragmentRef.get();
            // Reported before the script is injected, so the content height comes from the
            // finished page.
            if (f != null) f.notifyPageLoaded(url);

            // 注入 history hook
            injectHistoryHook(view);

            // addJavascriptInterface
            addJsInterface(view);
        }
    }

    @Override
    public ChromeClientBase createWebChromeClient() {
        // The helper is kept in a field as well as returned, because onActivityResult forwards
        // activity results to it.
        bridgeHelper = new ThirdPartyAuthHelper((BaseActivity)getActivity());
        return bridgeHelper;
    }

    @Override
    public WebClientBase createWebViewClient() {
        // Passes this fragment so the client can call notifyPageLoaded and notifyImageLoaded.
        return new WebClient((BaseActivity)getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // Init WebView
        initWebView();

        // Set Progress Enabled
        setProgressEnabled(true);

        // Set Block Network Images
        WebView webView = getWebView();
        // Null settings skip all settings changes, but the long-click listener and the argument
        // read below still run.
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // Network images are allowed to load.
            webSettings.setBlockNetworkImage(false);

            // Uses of MIXED_CONTENT_ALWAYS_ALLOW is insecure and should never be used.
            // Lollipop and later apps should use MIXED_CONTENT_COMPATIBILITY_MODE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Every load goes to the network and ignores the HTTP cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // User-Agent
            String ext_ua = getUserAgentSuffix();
            String ua_default = webSettings.getUserAgentString();
            // Example: a default agent "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...) " followed
            // by the suffix from getUserAgentSuffix; an empty default is replaced by the suffix
            // alone.
            String ua = TextUtils.isEmpty(ua_default) ? ext_ua : ua_default + " " + ext_ua;
            webSettings.setUserAgentString(ua);
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so the WebView's own handling does not
                // run; non-image targets return false and keep the default behaviour.
                return onLongClickImage(webView, v);
            }
        });

        Bundle args = getArguments();
        // Missing arguments leave the field at false.
        if (args != null) updateUserStatusAtFinish = args.getBoolean(kUpdateUserStatusAtFinish, false);

        // Handlers are registered after the WebView is set up, once per created view.
        registerJsHandlers();
    }

    private boolean onLongClickImage(WebView webView, View v) {
        return handleImageHitResult(webView.getHitTestResult());
    }

    /**
     * Null until createWebChromeClient runs; onActivityResult checks for this.
     */
    public ThirdPartyAuthHelper bridgeHelper;
    /**
     * If set, dismissListener runs it when the share sheet closes; showShareActions and each share
     * action clear it first.
     */
    public Runnable pendingAction;

    /**
     * Every handler checks its action name again even though it is registered under that name; a
     * handler called with another name does nothing.
     */
    private void handleGoReturn(String action, String data) {
        if ("goreturn".equals(action)) {
            // The auth result is broadcast before finishing, so listeners receive it while this
            // fragment still exists.
            handleAuthFinish(data);
            finish();
        }
    }

    private void handleGoBack(String action, String data) {
        // onBackPressed may go back in web history instead; only when it returns false (nothing
        // handled) is the fragment finished. Its side effects, such as auth notification and user
        // refresh, run either way.
        if ("goback".equals(action) && !onBackPressed()) {
            finish();
        }
    }

    private void handleShare(String action, String data) {
        if ("share".equals(action)) {
            // An empty or malformed payload leaves share null, so no sheet is shown.
            parseShareJson(data);
            if (share != null) {
                showShareActions();
            }
        }
    }

    private void handleTel(String action, String data) {
        if ("tel".equals(action)) {
            try {
                Activity activity = getActivity();
                // Expects a payload like {"number": "..."}; ACTION_DIAL only opens the dialer with
                // the number filled in, and any parse or start failure is swallowed.
                JSONObject json = new JSONObject(data);
                String number = json.optString("number", "");
                if (!TextUtils.isEmpty(number) && activity != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {}
        }
    }

    private void handleRefresh(String action, String data) {
        if ("refresh".equals(action)) {
            reloadWebView();
        }
    }

    private void handleWxLogin(String action, String data) {
        if ("wxlogin".equals(action)) {
            AppConfig.getInstance().wxLogin(this, null);
        }
    }

    /**
     * Static because it uses no fragment state, which is why it is registered through a class
     * method reference.
     */
    public static void handleLaunchWxMiniProgram(String action, String data) {
        if ("launchWXMiniProgram".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                String mpName = json.optString("WXMiniName", "");
                String mpType = json.optString("WXMiniType", "");
                String mpPath = json.optString("WXMiniPath", "");
                // WXMiniName is required; missing type and path are passed as empty strings.
                if (!TextUtils.isEmpty(mpName)) {
                    Bundle args = new Bundle();
                    args.putString("wx_mp_name", mpName);
                    args.putString("wx_mp_type", mpType);
                    args.putString("wx_mp_path", mpPath);
                    AppConfig.getInstance().launchWxMiniProgram(args);
                }
            } catch (Exception e) {}
        }
    }

    private void handleAuthentication(String action, String data) {
        if ("authentication".equals(action)) {
            // Opens the auth URL in a new instance of this fragment; an empty URL does nothing.
            String url = AppConfig.getInstance().getAuthUrl();
            if (!TextUtils.isEmpty(url)) {
                SimpleWebFragment.launchWebPageFrom(this, url);
            }
        }
    }

    private void handleAuthenVideo(String action, String data) {
        if ("authen_video".equals(action)) {
            Bundle args = new Bundle();
            args.putInt("Type", 1);
            AppConfig.getInstance().openDoctorAuthVideo(this, args);
        }
    }

    /**
     * Payload like {"type": "voice"} or {"type": "text"}; Gson returns null for null data, and any
     * other type value is ignored.
     */
    private void handleAnswer(String action, String data) {
        if ("answer".equals(action)) {
            try {
                Gson gson = new Gson();
                YLResult.JSBridgeData bridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    if ("voice".equals(bridgeData.type)) {
                        WebView webView = getWebView();
                        // The page's original URL, before any redirects, is passed to the question
                        // list; an empty string is used without a WebView.
                        String url = webView == null ? "" : webView.getOriginalUrl();
                        Bundle args = new Bundle();
                        args.putString("Url", url);
                        // The required-answer setting chooses which voice list screen opens.
                        if (AppConfig.getInstance().isRequiredAnswer()) {
                            AppConfig.getInstance().openRequiredQuestionList(this, args);
                        } else {
                            AppConfig.getInstance().openVoiceQuestionList(this, args);
                        }
                    } else if ("text".equals(bridgeData.type)) {
                        AppConfig.getInstance().openTextQuestionList(this, null);
                    }
                }
            } catch (Exception e) {}
        }
    }

    private void handleAnswerIntroduce(String action, String data) {
        if ("answer_introduce".equals(action)) {
            try {
                Gson gson = new Gson();
                YLResult.JSBridgeData bridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    if ("voice_introduce".equals(bridgeData.type)) {
                        WebView webView = getWebView();
                        String url = webView == null ? "" : webView.getOriginalUrl();
                        Bundle args = new Bundle();
                        args.putString("Url", url);
                        AppConfig.getInstance().openVoiceAnswerSummary(this, args);
                    } else if ("text_introduce".equals(bridgeData.type)) {
                        AppConfig.getInstance().openTextAnswerSummary(this, null);
                    }
                }
            } catch (Exception e) {}
        }
    }

    private void handleIndex(String action, String data) {
        if ("index".equals(action)) {
            try {
                Gson gson = new Gson();
                YLResult.JSBridgeData bridgeData = gson.fromJson(data, YLResult.JSBridgeData.class);
                if (bridgeData != null) {
                    // help both opens the help screen and loads the help URL into this WebView.
                    if ("help".equals(bridgeData.type)) {
                        AppConfig.getInstance().openHelp(this);
                        loadUrl(AppConfig.getInstance().getHelpUrl());
                    } else if ("fw_list".equals(bridgeData.type)
                            || "jisu_list".equals(bridgeData.type)
                            || "zhuanjia_list".equals(bridgeData.type)
                            || "taking_list".equals(bridgeData.type)
                            || "over_list".equals(bridgeData.type)) {
                        // Only the five listed type values are forwarded unchanged as Type; others
                        // are ignored.
                        Bundle args = new Bundle();
                        args.putString("Type", bridgeData.type);
                        AppConfig.getInstance().openConsultationList(this, args);
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * 变更处方路由
     *@param action action
     * @param params params
     */
    private void handleChangePrescription(String action, String params) {
        if ("change_prescription".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String order_id = json.optString("order_id", "");
                String order_no = json.optString("order_no", "");
                String pres_id = json.optString("pres_id", "");
                String pres_type = json.optString("pres_type", "");
                // Opens the screen only when order_id and pres_id are non-empty; order_no and
                // pres_type are passed even when empty.
                if (!TextUtils.isEmpty(order_id)
                    && !TextUtils.isEmpty(order_id)
                    && !TextUtils.isEmpty(pres_id)) {
                    Bundle args = new Bundle();
                    args.putString("order_id", order_id);
                    args.putString("order_no", order_no);
                    args.putString("pres_id", pres_id);
                    args.putString("pres_type", pres_type);
                    AppConfig.getInstance().openRefusedPrescription(this, args);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * No action check here, so the registration name is the only gate; missing keys become empty
     * strings, and only invalid JSON stops the screen from opening.
     */
    private void handleHistoryOrderList(String action, String params) {
        try {
            JSONObject json = new JSONObject(params);
            Bundle args = new Bundle();
            args.putString("lishi_to_uid", json.optString("lishi_to_uid", ""));
            args.putString("lishi_oid", json.optString("lishi_oid", ""));
            args.putString("lishi_name", json.optString("lishi_name", ""));
            AppConfig.getInstance().openHistoryConsultation(this, args);
        } catch (JSONException e) {}
    }

    private void handleLoginH5CallApp(String action, String params) {
        if ("login_h5_call_app".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String url = json.optString("url", "");
                Bundle args = new Bundle();
                args.putString("url", url);
                AppConfig.getInstance().openLoginH5CallApp(this, args);
                // Unlike the v2 handler, this one leaves the page afterwards, first through web
                // history and otherwise by finishing.
                if (!onBackPressed()) finish();
            } catch (Exception e) {}
        }
    }

    private void handleLoginH5CallAppV2(String action, String params) {
        if ("login_h5_call_app_v2".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String url = json.optString("url", "");
                Bundle args = new Bundle();
                args.putString("url", url);
                AppConfig.getInstance().openLoginH5CallApp(this, args);
            } catch (Exception e) {}
        }
    }

    /**
     * Same token login as the login action, under a different name; a missing token is passed as
     * an empty string.
     */
    private void handleH5ToAppToken(String action, String params) {
        if ("h5_to_app_token".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String token = json.optString("token", "");
                Bundle args = new Bundle();
                args.putString("token", token);
                AppConfig.getInstance().loginWithToken(this, args);
            } catch (Exception e) {}
        }
    }

    private void handleLogin(String action, String params) {
        if ("login".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String token = json.optString("token", "");
                Bundle args = new Bundle();
                args.putString("token", token);
                AppConfig.getInstance().loginWithToken(this, args);
            } catch (Exception e) {}
        }
    }

    /**
     * The type value is passed through unchanged, empty when missing.
     */
    private void handleLogout(String action, String params) {
        if ("logout".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                String type = json.optString("type", "");
                Bundle args = new Bundle();
                args.putString("type", type);
                AppConfig.getInstance().logout(this, args);
            } catch (Exception e) {}
        }
    }

    private void handleGoHome(String action, String params) {
        if ("gohome".equals(action)) {
            try {
                AppConfig.getInstance().openHome(this, null);
            } catch (Exception e) {}
        }
    }

    private void handleGoUserCenter(String action, String params) {
        if ("gousercenter".equals(action)) {
            try {
                AppConfig.getInstance().openUserCenter(this, null);
            } catch (Exception e) {}
        }
    }

    private void handleGoNewPage(String action, String params) {
        if ("gonewpage".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                // The new page is opened by AppConfig, not loaded into this WebView.
                String url = json.optString("url", "");
                Bundle args = new Bundle();
                args.putString("url", url);
                AppConfig.getInstance().openNewPage(this, args);
            } catch (Exception e) {}
        }
    }

    private void handleVideoLive(String action, String params) {
        if ("videoLive".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                // The page's chatroom_id is passed as room_id; the fragment finishes after the
                // screen opens.
                String chatroomId = json.optString("chatroom_id", "");
                String roomName = json.optString("room_name", "");
                Bundle args = new Bundle();
                args.putString("room_id", chatroomId);
                args.putString("room_name", roomName);
                AppConfig.getInstance().openConsStreaming(this, args);
                finish();
            } catch (Exception e) {}
        }
    }

    private void handleVideoBingliIntroduce(String action, String params) {
        if ("videoBingli_introduce".equals(action)) {
            try {
                Bundle args = new Bundle();
                // Both introduce actions reuse the right-title click path with an empty bundle and
                // then close this page.
                AppConfig.getInstance().onRightTitleClick(this, "videoBingli_introduce", args);
                finish();
            } catch (Exception e) {}
        }
    }

    private void handleVideoUgcIntroduce(String action, String params) {
        if ("videoUGC_introduce".equals(action)) {
            try {
                Bundle args = new Bundle();
                AppConfig.getInstance().onRightTitleClick(this, "videoUGC_introduce", args);
                finish();
            } catch (Exception e) {}
        }
    }

    private void handleBreakpointItem(String action, String params) {
        if ("breakpoint_item".equals(action)) {
            try {
                JSONObject json = new JSONObject(params);
                // The time is passed on as the string the page sent, without numeric parsing.
                String videoSeekTime = json.optString("time", "");
                // 通知点播页面跳转 time 指定的时长处
                Bundle args = new Bundle();
                args.putString("video_time", videoSeekTime);
                sendLocalBroadcast("jijiuVidoeSeekToTime", args);
            } catch (Exception e) {}
        }
    }
    /**
     * Broadcasts the verified name and id card number, then finishes; a JSON error skips both.
     */
    private void handleIdCardVerifySuccess(String action, String params) {
        if ("idCardVerifySuccess".equals(action)) {
            Log.d("SimpleWebFragment", "idcard_verify_success");
            try {
                JSONObject json = new JSONObject(params);
                String name = json.optString("name", "");
                String idCard = json.optString("id_card", "");
                Bundle args = new Bundle();
                args.putString("name", name);
                args.putString("idCard", idCard);
                sendLocalBroadcast("idCardVerifySuccess", args);
                finish();
            } catch (Exception e) {}
        }
    }

    /**
     * Each name maps to exactly one handler; adding an action needs a handler here and a matching
     * name check inside the handler.
     */
    public final void registerJsHandlers() {
        registerHandler("goreturn", this::handleGoReturn);
        registerHandler("goback", this::handleGoBack);
        registerHandler("share", this::handleShare);
        registerHandler("tel", this::handleTel);
        registerHandler("refresh", this::handleRefresh);
        registerHandler("wxlogin", this::handleWxLogin);
        registerHandler("launchWXMiniProgram", SimpleWebFragment::handleLaunchWxMiniProgram);
        registerHandler("authentication", this::handleAuthentication);
        registerHandler("authen_video", this::handleAuthenVideo);
        registerHandler("answer", this::handleAnswer);
        registerHandler("answer_introduce", this::handleAnswerIntroduce);
        registerHandler("index", this::handleIndex);
        registerHandler("change_prescription", this::handleChangePrescription);
        registerHandler("historyorderlist", this::handleHistoryOrderList);
        registerHandler("login_h5_call_app", this::handleLoginH5CallApp);
        registerHandler("login_h5_call_app_v2", this::handleLoginH5CallAppV2);
        registerHandler("h5_to_app_token", this::handleH5ToAppToken);
        registerHandler("login", this::handleLogin);
        registerHandler("logout", this::handleLogout);
        registerHandler("gohome", this::handleGoHome);
        registerHandler("gousercenter", this::handleGoUserCenter);
        registerHandler("gonewpage", this::handleGoNewPage);
        registerHandler("videoLive", this::handleVideoLive);
        registerHandler("videoBingli_introduce", this::handleVideoBingliIntroduce);
        registerHandler("videoUGC_introduce", this::handleVideoUgcIntroduce);
        registerHandler("breakpoint_item", this::handleBreakpointItem);
        registerHandler("idCardVerifySuccess", this::handleIdCardVerifySuccess);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result first; results with request code 10103 also go to
        // QQShareClient, with wxCallback as the listener.
        if (bridgeHelper != null) bridgeHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103) {
            QQShareClient.handleResultData(requestCode, resultCode, data, wxCallback);
        }
    }

    @Override
    public void onLoadingUrl(String url) {
        super.onLoadingUrl(url);
        try {
            // Example: a URL with __back__=finish in its query makes every later back press finish
            // the fragment instead of going back in web history.
            Uri uri = Uri.parse(url);
            String backMode = uri.getQueryParameter("__back__");
            if ("finish".equals(backMode)) {
                finishOnBack = true;
            }
        } catch (Exception e) {
        }
        try {
            Uri uri = Uri.parse(url);
            String targetMode = uri.getQueryParameter("__target__");
            // A URL with __target__=browser is handed to an external ACTION_VIEW activity and this
            // fragment finishes; NEW_TASK lets it start outside the current task.
            if ("browser".equals(targetMode)) {
                Uri uri_browse = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri_browse);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFragmentResult(String action, Bundle data) {
        // The AuthFinish broadcast from notifyAuthFinish carries the sender's toString, so the
        // sender does not reload itself while other instances reload their pages.
        if ("AuthFinish".equals(action)) {
            String fragment = data != null ? data.getString("FragmentName", "") : "";
            if (!this.toString().equals(fragment)) reloadWebView();
        } else if ("PresCommitCompleted".equals(action)) {
            finish();
        } else if ("AuthVideoCompleted".equals(action)) {
            finish();
        } else if ("AuthVideoPass".equals(action)) {
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 优先关闭自定义view
        if (closeCustomView()) {
            return true;
        }
        // A close_window query flag broadcasts an auth result and returns false, so callers such
        // as handleGoBack finish the fragment.
        if (handleCloseWindowParam()) {
            return false;
        }
        if (finishOnBack) {
            finish();
            return true;
        } else {
            // True when web history had a page to go back to; when it did not, the user status
            // refresh runs if requested.
            boolean goBackIfHas = goBackWebView();
            if (!goBackIfHas) {
                if (updateUserStatusAtFinish) {
                    AppConfig.getInstance().refreshUserStatus();
                }
            }
            // Both notifications run on every back press in this branch, whether or not web
            // history moved.
            notifyAuthFinish();
            refreshIcBank();
            // False tells the caller that nothing was handled, so it should close the page.
            return goBackIfHas;
        }
    }

    @Override
    public void onFragmentPause(Bundle data) {
        // Runs on every pause when the flag is set, so a refresh can happen both here and in
        // onBackPressed.
        if (updateUserStatusAtFinish) {
            AppConfig.getInstance().refreshUserStatus();
        }
        super.onFragmentPause(data);
    }


    /**
     * Example: {"res": "authensuccess"} broadcasts AuthFinish-Success; any other res, a missing
     * res (getString throws) or invalid JSON broadcasts AuthFinish-Goreturn; nothing is sent off
     * the auth URL.
     */
    public final void handleAuthFinish(String data) {
        if (isAuthUrl()) {
            try {
                JSONObject json = new JSONObject(data);
                String res = json.getString("res");
                if ("authensuccess".equals(res)) {
                    sendLocalBroadcast("AuthFinish-Success", null);
                } else {
                    sendLocalBroadcast("AuthFinish-Goreturn", null);
                }
            } catch (JSONException e) {
                sendLocalBroadcast("AuthFinish-Goreturn", null);
            }
        }
    }

    /**
     * The last payload parsed by parseShareJson; the share sheet actions read it when tapped, not
     * when the sheet was built.
     */
    public Share share;

    public final void copyShareLink(Share share) {
        Context context = getActivity();
        // Does nothing without an activity, a share or a link, so no toast appears in those cases.
        if (context == null || share == null) return;
        String link = share.getUrl();
        if (TextUtils.isEmpty(link)) return;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return;
        // Plain text clip; the label is only a description shown by the system.
        ClipData clipData = ClipData.newPlainText("yl-share-url", link);
        clipboardManager.setPrimaryClip(clipData);
        toast(getResString(R.string.tip_text_x));
    }
    /**
     * Shared by every share sheet shown by this fragment.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (pendingAction != null) {
                pendingAction.run();
            }
        }
    };

    /**
     * Requires share to be non-null, since the frame title is read from it; handleShare checks
     * this before calling.
     */
    public final void showShareActions() {
        pendingAction = null;
        ShareActionsFragment fragment = new ShareActionsFragment();
        Bundle args = new Bundle();
        args.putString("FrameTitle", share.getFrameTitle());
        fragment.setArguments(args);
        fragment.setCopyAction(new Runnable() {
            @Override
            public void run() {
                copyLinkAction();
            }
        });
        fragment.setTimelineAction(new Runnable() {
            @Override
            public void run() {
                shareTimelineAction();
            }
        });
        fragment.setQqAction(new Runnable() {
            @Override
            public void run() {
                shareQqAction();
            }
        });
        fragment.setWxAction(new Runnable() {
            @Override
            public void run() {
                shareSessionAction();
            }
        });
        // The sheet is shown first, then the share dialog tracking URL is loaded into the WebView.
        showFragment(fragment, dismissListener);
        loadUrl(AppConfig.getInstance().getShareDialogUrl());
    }

    /**
     * Each action clears pendingAction, performs its share with the current share field and then
     * loads its matching AppConfig URL into the WebView.
     */
    private void copyLinkAction() {
        pendingAction = null;
        copyShareLink(share);
        loadUrl(AppConfig.getInstance().getCopyLinkUrl());
    }

    private void shareTimelineAction() {
        pendingAction = null;
        shareTimelineFromUrl(share);
        loadUrl(AppConfig.getInstance().getTimelineShareUrl());
    }

    private void shareQqAction() {
        pendingAction = null;
        shareToQq(share);
        loadUrl(AppConfig.getInstance().getAppMessageShareUrl());
    }

    private void shareSessionAction() {
        pendingAction = null;
        shareSessionFromUrl(share);
        loadUrl(AppConfig.getInstance().getSessionShareUrl());
    }

    /**
     * Example: "/p" with uid "42" and an empty banner id gives "/p?source=app&uid=42&cuid=42". The
     * checks are substring matches, so a URL already holding cuid= also counts as holding uid=,
     * and the uid parameter is not added.
     */
    public static String appendTrackingParams(String url, String bannerId) {
        String verifiedUrl = url;
        // source=app
        if (!verifiedUrl.contains("source=")) {
            verifiedUrl = appendQueryParam(verifiedUrl, "source", "app");
        }
        // uid=
        if (!verifiedUrl.contains("uid=")) {
            // uid and cuid both take the same AppConfig uid; an empty uid adds neither.
            verifiedUrl = appendQueryParam(verifiedUrl, "uid", AppConfig.getInstance().getUid());
        }
        // cuid=
        if (!verifiedUrl.contains("cuid=")) {
            verifiedUrl = appendQueryParam(verifiedUrl, "cuid", AppConfig.getInstance().getUid());
        }

        // act_id
        if (!verifiedUrl.contains("act_id=")) {
            verifiedUrl = appendQueryParam(verifiedUrl, "act_id", bannerId);
        }

        return verifiedUrl;
    }

    /**
     * Empty key or value returns the URL unchanged; otherwise the value is URL-encoded and joined
     * with ? or &, for example "a?x=1" with k and "a b" gives "a?x=1&k=a+b".
     */
    public static String appendQueryParam(String prefix, String key, String value) {
        if (TextUtils.isEmpty(key)) return prefix;
        if (TextUtils.isEmpty(value)) return prefix;
        try {
            // On an encoding failure the raw value is used.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (prefix.contains("?")) {
            // The locale does not change %s output.
            return String.format(Locale.CHINESE, "%s&%s=%s", prefix, key, value);
        } else {
            return String.format(Locale.CHINESE, "%s?%s=%s", prefix, key, value);
        }
    }

    @Override
    public String resolveUrl(String url) {
        Bundle args = getArguments();
        // getString with a default gives "" both when the key is absent and when a null banner id
        // was stored, so act_id is then skipped.
        String bannerId = args != null ? args.getString(kBannerId, "") : "";
        String processedUrl = appendTrackingParams(url, bannerId);
        Logger2.debug("SimpleWebFragment", "SimpleWebProcessUrl: " + processedUrl);
        return processedUrl;
    }

    /**
     * Only image and image-link hits with a non-empty image URL open the save sheet and return
     * true; other hits return false.
     */
    public final boolean handleImageHitResult(WebView.HitTestResult result) {
        if (result == null) return false;
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String imgUrl = result.getExtra();
            if (!TextUtils.isEmpty(imgUrl)) {
                Bundle args = new Bundle();
                args.putString("ImageUrl", imgUrl);
                SaveImageFragment fragment = new SaveImageFragment();
                fragment.setArguments(args);
                showFragment(fragment);
                return true;
            }
        }
        return false;
    }

    /**
     * Always replaces the previous share: empty or malformed data sets it to null, so a failed
     * parse cancels any earlier share.
     */
    public final void parseShareJson(String data) {
        if (TextUtils.isEmpty(data)) {
            share = null;
        } else {
            try {
                Gson g = new Gson();
                share = g.fromJson(data, Share.class);
            } catch (JsonSyntaxException e) {
                share = null;
            }
        }
    }

    /**
     * 分享相关回调
     */
    public final ShareResultListener wxCallback = new ShareResultListener() {
        @Override
        public void onComplete(Object data) {
            WebView webView = getWebView();
            // Success is reported to AppConfig with the current WebView, which may be null.
            AppConfig.getInstance().onShareSuccess(webView);
        }

        @Override
        public void onError(ShareError errResp) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.tip_wx_errcode_deny, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            // Nothing
        }

    };

    /**
     * Shows loading when the request starts or waits and hides it on every end state; the callback
     * gets the bitmap, or null on failure, no network or an empty URL (without any loading shown).
     */
    public final void downloadBitmap(final String imgUrl, final BitmapCallback callback) {
        if (!TextUtils.isEmpty(imgUrl)) {
            ApiClient.getInstance().requestBitmap(imgUrl, new ApiCallback<Bitmap>() {
                @Override
                public void onResponse(retrofit2.Call<Bitmap> call, Bitmap bitmap) {
                    hideLoading();
                    if (callback != null) callback.onBitmap(bitmap);
                }
                @Override
                public void onFailure(retrofit2.Call<Bitmap> call, Throwable t) {
                    hideLoading();
                    if (callback != null) callback.onBitmap(null);
                }
                @Override
                public void onNoNetwork(retrofit2.Call<Bitmap> call) {
                    hideLoading();
                    if (callback != null) callback.onBitmap(null);
                }
                @Override
                public void onRequest(retrofit2.Call<Bitmap> call) {
                    showLoading();
                }
                @Override
                public void onWaiting(retrofit2.Call<Bitmap> call) {
                    showLoading();
                }
            });
        } else {
            if (callback != null) callback.onBitmap(null);
        }
    }

    public final String generateTransactionId(String prefix) {
        // Example: the prefix "webpage" followed by the current epoch milliseconds; a null prefix
        // gives the milliseconds alone.
        if (prefix == null) return String.valueOf(System.currentTimeMillis());
        else return prefix + System.currentTimeMillis();
    }

    /**
     * The square thumbnail side is the shorter image side capped at 200: 800x600 gives 200x200,
     * 150x300 gives 150x150. Non-square images are stretched, not cropped.
     */
    public final byte[] compressToJpeg(Bitmap bitmap, boolean canRecycle) {
        int wh = (int) (bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight());
        int wh2 = (int) (bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight());
        int wh3 = Math.max(wh, wh2);
        wh3 = Math.min(200, wh3);
        Bitmap bitmap_scale = Bitmap.createScaledBitmap(bitmap, wh3, wh3, false);
        // The source is recycled only when the caller allows it and scaling produced a new bitmap,
        // so the source is never recycled while it is still the bitmap being compressed.
        if (canRecycle && bitmap != bitmap_scale) bitmap.recycle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap_scale.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The scaled bitmap is always recycled once compressed, because only the byte array is
        // kept.
        bitmap_scale.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {}
        return result;
    }

    /**
     * 分享到微信朋友圈
     *
     * @param share     Share
     * @param bitmap    shared bitmap
     * @param canRecycle is bitmap can recycle
     */
    public final void shareToTimeline(Share share, Bitmap bitmap, boolean canRecycle) {
        if (share == null) return;
        String placeHolder = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig.getInstance().getShareSuffix());
        Activity activity = getActivity();
        if (activity == null) return;
        AppConfig.getInstance().prepareShare(getWebView());
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = TextUtils.isEmpty(share.getTimeLineTitle()) ? (TextUtils.isEmpty(share.getTitle()) ? placeHolder : share.getTitle()) : share.getTimeLineTitle();
        msg.description = TextUtils.isEmpty(share.getDesc()) ? placeHolder : share.getDesc();
        // A missing bitmap is replaced by the app's share icon resource.
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
        if (bitmap != null){
            msg.thumbData = compressToJpeg(bitmap, canRecycle);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransactionId("webpage");
        req.message = msg;
        // Timeline scene, unlike shareToSession, which sends to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppConfig.getInstance().sendWxRequest(req);
    }

    public final void shareTimelineFromUrl(final Share share) {
        if (share != null) {
            String imgUrl = share.getImgUrl();
            // Without an image URL the default icon is decoded and may be recycled after use; with
            // one, the downloaded bitmap is not recycled here, and a failed download still shares
            // with the default icon.
            if (TextUtils.isEmpty(imgUrl)) {
                shareToTimeline(share, null, true);
            } else {
                downloadBitmap(imgUrl, new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bm) {
                        shareTimelineWithBitmap(share, bm);
                    }
                });
            }
        }
    }

    private void shareTimelineWithBitmap(final Share share, Bitmap bitmap) {
        shareToTimeline(share, bitmap, false);
    }

    /**
     * 分享到微信好友
     *
     * @param share  Share
     * @param bitmap shared bitmap
     * @param canRecycle is bitmap can recycle
     */
    public final void shareToSession(Share share, Bitmap bitmap, boolean canRecycle) {
        if (share == null) return;
        String placeHolder = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig.getInstance().getShareSuffix());
        Activity activity = getActivity();
        if (activity == null) return;
        AppConfig.getInstance().prepareShare(getWebView());
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = TextUtils.isEmpty(share.getTitle()) ? placeHolder : share.getTitle();
        msg.description = TextUtils.isEmpty(share.getDesc()) ? placeHolder : share.getDesc();
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
        if (bitmap != null) {
            msg.thumbData = compressToJpeg(bitmap, canRecycle);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        AppConfig.getInstance().sendWxRequest(req);
    }

    public final void shareSessionFromUrl(final Share externalShare) {
        if (externalShare != null) {
            String imgUrl = externalShare.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                // Same flow as shareTimelineFromUrl, ending in shareToSession.
                shareToSession(externalShare, null, true);
            } else {
                downloadBitmap(imgUrl, new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        shareSessionWithBitmap(externalShare, bitmap);
                    }
                });
            }
        }
    }

    private void shareSessionWithBitmap(final Share externalShare, Bitmap bitmap) {
        shareToSession(externalShare, bitmap, false);
    }

    /**
     * Each step that is missing a context, client or activity returns without sharing; title and
     * summary fall back to the name plus the share suffix.
     */
    public final void shareToQq(final Share externalShare) {
        if (externalShare == null) return;
        Context context = this.getContext();
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        if (appContext == null) return;
        QQShareClient qqHelper = QQShareClient.createInstance(AppConfig.getInstance().getQqAppId(), appContext);
        if (qqHelper == null) return;

        Activity activity = getActivity();
        if (activity == null) return;

        String placeHolder = String.format(Locale.CHINESE, "%s%s", externalShare.getName(), AppConfig.getInstance().getShareSuffix());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(externalShare.getTitle()) ? placeHolder : externalShare.getTitle());
        params.putString("summary", !TextUtils.isEmpty(externalShare.getDesc()) ? externalShare.getDesc() : placeHolder);

        String imgUrl = externalShare.getImgUrl();
        // Without a remote image, the default icon is written to share_icon.jpg in the cache path,
        // replacing any earlier file, and given as a local image only when the permission check
        // passes and writing succeeds.
        if (TextUtils.isEmpty(imgUrl)) {
            String saveFilePath = "";
            if (PermissionUtils.check(new PermissionRequest())) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
                if (bitmap != null) {
                    File saveFile = new File(AppConfig.getInstance().getCachePath() + "/" + "share_icon.jpg");
                    if (saveFile.exists()) saveFile.delete();
                    try {
                        if (saveFile.createNewFile() && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(saveFile))) {
                            saveFilePath = saveFile.getAbsolutePath();
                        }
                    } catch (IOException e) {
                    }
                }
            }
            if (!TextUtils.isEmpty(saveFilePath)) params.putString("imageLocalUrl", saveFilePath);
        } else {
            // A remote image URL is passed as given, with no download.
            params.putString("imageUrl", imgUrl);
        }
        params.putString("targetUrl", externalShare.getUrl());
        params.putString("appName", getResString(R.string.app_name));
        // wxCallback reports success, error or cancel for this QQ share as well.
        qqHelper.shareToQQ(getActivity(), params, wxCallback);
    }

    /**
     * Example: close_window=1 sends AuthFinish-Success and close_window=2 sends
     * AuthFinish-Success-Part, both returning true; any other value, none or an unparsable URL
     * returns false.
     */
    public final boolean handleCloseWindowParam() {
        String url = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(url)) return false;
        boolean result = false;
        try {
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter("close_window");
            if ("1".equals(param)) {
                sendLocalBroadcast("AuthFinish-Success", null);
                result = true;
            } else if ("2".equals(param)) {
                sendLocalBroadcast("AuthFinish-Success-Part", null);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The query is stripped from the auth URL, so an auth URL "…/auth?x=1" matches a current URL
     * starting with "…/auth", such as "…/auth/step2"; an empty current or auth URL never matches.
     */
    public final boolean isAuthUrl() {
        String url = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(url)) return false;
        String authUrl = AppConfig.getInstance().getAuthUrl();
        if (TextUtils.isEmpty(authUrl)) return false;
        int index = authUrl.indexOf('?');
        if (index >= 0) authUrl = authUrl.substring(0, index);
        return url.startsWith(authUrl);
    }

    public float getScaledContentHeight() {
        float dp = 0;
        WebView content = getWebView();
        if (null != content) {
            // getContentHeight is in CSS pixels; multiplying by density gives device pixels, for
            // example 800 at density 2.75 gives 2200.
            dp = content.getContentHeight() * getResources().getDisplayMetrics().density;
        }
        return dp;
    }

    /**
     * Appended to the default user agent in onContentViewCreated; subclasses may override it to
     * change the suffix.
     */
    public String getUserAgentSuffix() {
        return "fenvatec-android-browser";
    }

}
