/*
 * Hosts a WebView page whose URL is extended with source, uid, cuid and act_id query parameters
 * before loading, and answers the page's JavaScript bridge calls. registerBridgeHandlers maps each
 * action name to a handler. Each handler parses the JSON payload and hands the result to AppConfig
 * to open a screen, log in or out, broadcast, dial or share. The "share" action fills mShareData
 * and opens ShareActionsFragment, whose four buttons share to a session, a timeline or
 * QQShareClient, or copy the link; a thumbnail is downloaded first when the payload has an image
 * URL. FragmentWebClient relays page start and finish back through static helpers to the
 * onPageStarted2/onPageFinished2 hooks. Back presses check, in order, a full-screen custom view,
 * the close_window query, the __back__ latch and the WebView history, then broadcast AuthFinish
 * when the page is the auth URL.
 */
package cn.fenvatec.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.result.ShareResult;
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

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.AppConfig;
import unnamed.ApiCallback;
import unnamed.BaseWebViewClient;
import unnamed.ChromeClientBase;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.WebClientBase;
import unnamed.QQShareClient;
import unnamed.ShareError;
import unnamed.ShareResultListener;

public class SimpleRedirectWebFragment extends BaseWebFragment<ActivityViewModel> {

    /**
     * Created in createWebChromeClient and also given every onActivityResult; null until the
     * chrome client has been created.
     */
    public ThirdPartyAuthHelper mPresenter;
    /**
     * Replaced on every "share" bridge call by parseShareData; null when that payload was empty or
     * malformed. The four share actions and showShareDialog read it.
     */
    public ShareResult.Share mShareData;
    /**
     * Run by mOnDismissListener when the share dialog closes. showShareDialog and every share
     * action reset it to null, so a share button never triggers it when the dialog then closes.
     */
    public Runnable mDismissCallback;
    /**
     * Last non-zero content height in pixels; a zero reading keeps the previous value.
     */
    public float mContentHeight = 0.0F;
    /**
     * Read from the "UpdateUserStatusAtFinish" argument in onViewCreated. When true, user status
     * is refreshed on every pause and on a back press with no web history left.
     */
    public boolean updateUserStatusAtFinish = false;
    /**
     * Latched true once any loaded URL carries __back__=finish, and never cleared here. After
     * that, back closes the fragment instead of walking the web history.
     */
    public boolean mBackFinish = false;

    /**
     * Forwards the action through onRightTitleClick and then closes this page. If that call
     * throws, the exception is swallowed and the page stays open.
     */
    private void handleVideoUgcIntroduce(String action, String data) {
        if ("videoUGC_introduce".equals(action)) {
            try {
                Bundle args = new Bundle();
                AppConfig.getInstance().onRightTitleClick(this, "videoUGC_introduce", args);
                finish();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleBreakpointItem(String action, String data) {
        if ("breakpoint_item".equals(action)) {
            try {
                String timeStr = "";
                // new JSONObject throws on non-JSON data, which the catch absorbs. For
                // {"time":"125"}, "125" is broadcast as video_time; a missing key broadcasts an
                // empty string.
                JSONObject json = new JSONObject(data);
                if (json != null) timeStr = json.optString("time", "");
                Bundle args = new Bundle();
                args.putString("video_time", timeStr);
                sendLocalBroadcast("jijiuVidoeSeekToTime", args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * The dialog opens only when parseShareData produced a non-null share, so showShareDialog can
     * rely on mShareData.
     */
    private void handleShare(String action, String data) {
        if ("share".equals(action)) {
            parseShareData(data);
            if (mShareData != null) showShareDialog();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer prefilled with "tel:" plus the number; it does not place
     * the call. An empty number or a detached fragment does nothing.
     */
    private void handleTel(String action, String data) {
        if ("tel".equals(action)) {
            try {
                Activity activity = getActivity();
                String number = "";
                JSONObject json = new JSONObject(data);
                if (json != null) number = json.optString("number", "");
                if (!TextUtils.isEmpty(number) && activity != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleRefresh(String action, String data) {
        if ("refresh".equals(action)) reloadWebView();
    }

    /**
     * Passes no arguments; the whole login flow belongs to AppConfig.
     */
    private void handleWxLogin(String action, String data) {
        if ("wxlogin".equals(action)) {
            AppConfig.getInstance().wxLogin(this, null);
        }
    }

    /**
     * Static, so it touches no fragment state. Nothing is launched unless WXMiniName is non-empty;
     * WXMiniType and WXMiniPath are forwarded as empty strings when absent.
     */
    public static void handleLaunchWxMiniProgram(String action, String data) {
        if ("launchWXMiniProgram".equals(action)) {
            try {
                String miniName = "", miniType = "", miniPath = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    miniName = json.optString("WXMiniName", "");
                    miniType = json.optString("WXMiniType", "");
                    miniPath = json.optString("WXMiniPath", "");
                }
                if (!TextUtils.isEmpty(miniName)) {
                    Bundle args = new Bundle();
                    args.putString("wx_mp_name", miniName);
                    args.putString("wx_mp_type", miniType);
                    args.putString("wx_mp_path", miniPath);
                    AppConfig.getInstance().launchWxMiniProgram(args);
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Opens a new instance of this fragment on the auth URL. An empty auth URL makes the action a
     * no-op.
     */
    private void handleAuthentication(String action, String data) {
        if ("authentication".equals(action)) {
            String url = AppConfig.getInstance().getAuthUrl();
            if (!TextUtils.isEmpty(url)) {
                startWebFragmentFrom(this, url);
            }
        }
    }

    /**
     * The type is taken from the WebView's original URL, not from the payload. "type=1" gives 1;
     * any other value, including none, gives 2.
     */
    private void handleAuthenVideo(String action, String data) {
        if ("authen_video".equals(action)) {
            WebView webView = getWebView();
            Uri uri = Uri.parse(webView == null ? "" : webView.getOriginalUrl());
            String typeStr = uri.getQueryParameter("type");
            Bundle args = new Bundle();
            args.putInt("Type", "1".equals(typeStr) ? 1 : 2);
            AppConfig.getInstance().openDoctorAuthVideo(this, args);
        }
    }

    /**
     * recycle is false here, so compressThumbnail leaves the downloaded bitmap alone. A null
     * bitmap from a failed download makes the share fall back to the icon resource.
     */
    private void shareTimelineWithBitmap(ShareResult.Share share, android.graphics.Bitmap bitmap) {
        shareWebpageTimeline(share, bitmap, false);
    }

    private void shareSessionWithBitmap(ShareResult.Share share, android.graphics.Bitmap bitmap) {
        shareWebpageSession(share, bitmap, false);
    }

    /**
     * Each dialog button clears the dismiss callback, shares mShareData to one target, then loads
     * the URL AppConfig gives for that button into the WebView.
     */
    private void onShareSessionAction() {
        mDismissCallback = null;
        shareSession(mShareData);
        loadUrl(AppConfig.getInstance().getSessionShareUrl());
    }

    private void onShareTimelineAction() {
        mDismissCallback = null;
        shareTimeline(mShareData);
        loadUrl(AppConfig.getInstance().getTimelineShareUrl());
    }

    private void onShareAppMessageAction() {
        mDismissCallback = null;
        shareAppMessage(mShareData);
        loadUrl(AppConfig.getInstance().getAppMessageShareUrl());
    }

    private void onCopyLinkAction() {
        mDismissCallback = null;
        copyShareUrl(mShareData);
        loadUrl(AppConfig.getInstance().getCopyLinkUrl());
    }

    /**
     * Each parameter is added only when "name=" appears nowhere in the URL. This is a plain
     * substring test, so a URL already holding cuid= also counts as having uid=. Empty values are
     * skipped by appendQueryParam. For example, "h/p" with uid "42" and an empty banner id becomes
     * "h/p?source=app&uid=42&cuid=42", with no act_id.
     */
    public static String appendQueryParams(String url, String bannerId) {
        if (!url.contains("source=")) {
            url = appendQueryParam(url, "source", "app");
        }
        if (!url.contains("uid=")) {
            url = appendQueryParam(url, "uid", AppConfig.getInstance().getUid());
        }
        if (!url.contains("cuid=")) {
            url = appendQueryParam(url, "cuid", AppConfig.getInstance().getUid());
        }
        if (!url.contains("act_id=")) {
            url = appendQueryParam(url, "act_id", bannerId);
        }
        return url;
    }

    /**
     * Static accessors used by the dismiss listener and by FragmentWebClient, which reaches the
     * fragment only through a SoftReference.
     */
    public static Runnable getDismissCallback(SimpleRedirectWebFragment fragment) {
        return fragment.mDismissCallback;
    }

    public static void notifyPageStarted(SimpleRedirectWebFragment fragment, String url, Bitmap favicon) {
        fragment.dispatchPageStarted(url, favicon);
    }

    public static void notifyPageFinished(SimpleRedirectWebFragment fragment, String url) {
        fragment.dispatchPageFinished(url);
    }

    /**
     * Returns the URL unchanged when the name or value is empty. Only the value is URL-encoded as
     * UTF-8, and '&' or '?' is chosen by whether the URL already contains '?'. For example,
     * "a?x=1" with uid "a b" gives "a?x=1&uid=a+b".
     */
    public static String appendQueryParam(String url, String name, String value) {
        if (TextUtils.isEmpty(name)) return url;
        if (TextUtils.isEmpty(value)) return url;
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }
        return url.contains("?")
                ? String.format(Locale.CHINESE, "%s&%s=%s", url, name, value)
                : String.format(Locale.CHINESE, "%s?%s=%s", url, name, value);
    }

    /**
     * Both starters put the URL under the same argument key. A null host or an empty URL starts
     * nothing.
     */
    public static void startWebFragment(BaseActivity<ActivityViewModel> activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            activity.startFragment(SimpleRedirectWebFragment.class, args);
        }
    }

    public static void startWebFragmentFrom(BaseFragment<ActivityViewModel> fragment, String url) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            fragment.startFragment(SimpleRedirectWebFragment.class, args);
        }
    }

    /**
     * The returned boolean tells the WebView whether the long press was consumed; false lets
     * default handling run for anything that isn't an image.
     */
    private boolean onImageLongClick(WebView webView, View view) {
        final WebView.HitTestResult result = webView.getHitTestResult();
        return showSaveImageDialog(result);
    }

    /**
     * handleAuthResult broadcasts only while the auth URL is showing, but the page always closes.
     */
    private void handleGoReturn(String action, String data) {
        if ("goreturn".equals(action)) {
            handleAuthResult(data); // Process authentication result
            finish();
        }
    }

    /**
     * Gson returns null for an empty payload and throws on malformed JSON; both cases end with
     * nothing opened. "voice" passes the current page URL and picks the required or the voice list
     * by isRequiredAnswer. "text" opens the text list with no arguments, and any other type is
     * ignored.
     */
    private void handleAnswer(String action, String data) {
        if ("answer".equals(action)) {
            try {
                YLResult.JSBridgeData jsBridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    if ("voice".equals(jsBridgeData.type)) {
                        WebView webView = getWebView();
                        final String currentUrl = webView == null ? "" : webView.getOriginalUrl();
                        Bundle args = new Bundle();
                        args.putString("Url", currentUrl);
                        if (AppConfig.getInstance().isRequiredAnswer()) {
                            AppConfig.getInstance().openRequiredQuestionList(this, args);
                        } else {
                            AppConfig.getInstance().openVoiceQuestionList(this, args);
                        }
                    } else if ("text".equals(jsBridgeData.type)) {
                        AppConfig.getInstance().openTextQuestionList(this, null);
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Same parsing pattern as handleAnswer: "voice_introduce" passes the current page URL as
     * "Url", "text_introduce" passes nothing, and other types are ignored.
     */
    private void handleAnswerIntroduce(String action, String data) {
        if ("answer_introduce".equals(action)) {
            try {
                YLResult.JSBridgeData jsBridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    if ("voice_introduce".equals(jsBridgeData.type)) {
                        WebView webView = getWebView();
                        final String currentUrl = webView == null ? "" : webView.getOriginalUrl();
                        Bundle args = new Bundle();
                        args.putString("Url", currentUrl);
                        AppConfig.getInstance().openVoiceAnswerSummary(this, args);
                    } else if ("text_introduce".equals(jsBridgeData.type)) {
                        AppConfig.getInstance().openTextAnswerSummary(this, null);
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * "help" opens help and also loads the help URL into this WebView. The five list types are
     * forwarded as "Type" to one consultation-list screen, and any other type is ignored.
     */
    private void handleIndex(String action, String data) {
        if ("index".equals(action)) {
            try {
                YLResult.JSBridgeData jsBridgeData = new Gson().fromJson(data, YLResult.JSBridgeData.class);
                if (jsBridgeData != null) {
                    if ("help".equals(jsBridgeData.type)) {
                        AppConfig.getInstance().openHelp(this);
                        loadUrl(AppConfig.getInstance().getHelpUrl());
                    } else if ("fw_list".equals(jsBridgeData.type) ||
                            "jisu_list".equals(jsBridgeData.type) ||
                            "zhuanjia_list".equals(jsBridgeData.type) ||
                            "taking_list".equals(jsBridgeData.type) ||
                            "over_list".equals(jsBridgeData.type)) {
                        Bundle args = new Bundle();
                        args.putString("Type", jsBridgeData.type);
                        AppConfig.getInstance().openConsultationList(this, args);
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleChangePrescription(String action, String data) {
        if ("change_prescription".equals(action)) {
            try {
                String order_id = "";
                String order_no = "";
                String pres_id = "";
                String pres_type = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    order_id = json.optString("order_id", "");
                    order_no = json.optString("order_no", "");
                    pres_id = json.optString("pres_id", "");
                    pres_type = json.optString("pres_type", "");
                }
                // Opens only when order_id and pres_id are non-empty. order_no and pres_type are
                // forwarded even when empty.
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
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Runs for whatever action it is given, without comparing it; registerBridgeHandlers maps it
     * only to "historyorderlist". Missing keys become empty strings, and only JSONException is
     * caught.
     */
    private void handleHistoryOrderList(String action, String data) {
        try {
            JSONObject json = new JSONObject(data);
            Bundle args = new Bundle();
            args.putString("lishi_to_uid", json.optString("lishi_to_uid", ""));
            args.putString("lishi_oid", json.optString("lishi_oid", ""));
            args.putString("lishi_name", json.optString("lishi_name", ""));
            AppConfig.getInstance().openHistoryConsultation(this, args);
        } catch (JSONException e) {
            // Ignore
        }
    }

    /**
     * An empty or missing url is still forwarded, as an empty string.
     */
    private void handleLoginH5CallApp(String action, String data) {
        if ("login_h5_call_app".equals(action)) {
            try {
                String url = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    url = json.optString("url", "");
                }
                Bundle args = new Bundle();
                args.putString("url", url);
                AppConfig.getInstance().openLoginH5CallApp(this, args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Shares its payload shape and target with the "login" action: both hand the token to
     * loginWithToken, as an empty string if it is missing.
     */
    private void handleH5ToAppToken(String action, String data) {
        if ("h5_to_app_token".equals(action)) {
            try {
                String token = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    token = json.optString("token", "");
                }
                Bundle args = new Bundle();
                args.putString("token", token);
                AppConfig.getInstance().loginWithToken(this, args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleLogin(String action, String data) {
        if ("login".equals(action)) {
            try {
                String token = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    token = json.optString("token", "");
                }
                Bundle args = new Bundle();
                args.putString("token", token);
                AppConfig.getInstance().loginWithToken(this, args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * type becomes an empty string when the key is absent; only unparsable data skips the logout
     * entirely.
     */
    private void handleLogout(String action, String data) {
        if ("logout".equals(action)) {
            try {
                String type = null;
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    type = json.optString("type", "");
                }
                Bundle args = new Bundle();
                args.putString("type", type);
                AppConfig.getInstance().logout(this, args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleGoHome(String action, String data) {
        if ("gohome".equals(action)) {
            try {
                AppConfig.getInstance().openHome(this, null);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * onBackPressed returns false when nothing was consumed, including the close_window case, so
     * the page then closes itself.
     */
    private void handleGoBack(String action, String data) {
        if ("goback".equals(action)) {
            if (!onBackPressed()) {
                finish();
            }
        }
    }

    private void handleGoUserCenter(String action, String data) {
        if ("gousercenter".equals(action)) {
            try {
                AppConfig.getInstance().openUserCenter(this, null);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleGoNewPage(String action, String data) {
        if ("gonewpage".equals(action)) {
            try {
                String url = "";
                JSONObject json = new JSONObject(data);
                if (json != null) {
                    url = json.optString("url", "");
                }
                Bundle args = new Bundle();
                args.putString("url", url);
                AppConfig.getInstance().openNewPage(this, args);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * The payload key chatroom_id is forwarded as room_id. The page closes only after the screen
     * opened without an exception.
     */
    private void handleVideoLive(String action, String data) {
        if ("videoLive".equals(action)) {
            try {
                JSONObject json = new JSONObject(data);
                String room_id = json.optString("chatroom_id", "");
                String room_name = json.optString("room_name", "");
                Bundle args = new Bundle();
                args.putString("room_id", room_id);
                args.putString("room_name", room_name);
                AppConfig.getInstance().openConsStreaming(this, args);
                finish();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private void handleVideoBingliIntroduce(String action, String data) {
        if ("videoBingli_introduce".equals(action)) {
            try {
                Bundle args = new Bundle();
                AppConfig.getInstance().onRightTitleClick(this, "videoBingli_introduce", args);
                finish();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Passes the cached height rather than the fresh reading, so a zero reading reuses the last
     * value. For example, 1000 after one load followed by a 0 reading still reports 1000.
     */
    public final void dispatchPageFinished(String url) {
        float rawHeight = getContentHeightPx();
        if (rawHeight != 0 && mContentHeight != rawHeight) {
            mContentHeight = rawHeight;
        }
        onPageFinished2(url, mContentHeight);
    }

    /**
     * Empty hook for subclasses; it receives the cached content height in pixels.
     */
    public void onPageFinished2(String url, float height) {

    }

    public final void dispatchPageStarted(String url, Bitmap favicon) {
        onPageStarted2(url, favicon);
    }

    public void onPageStarted2(String url, Bitmap favicon) {

    }

    /**
     * Each registered name equals the action string its handler checks, so the handler's own guard
     * always passes. onViewCreated calls this last, after the WebView is initialised.
     */
    public final void registerBridgeHandlers() {
        registerHandler("goreturn", (action, data) -> handleGoReturn(action, data));
        registerHandler("goback", (action, data) -> handleGoBack(action, data));
        registerHandler("share", (action, data) -> handleShare(action, data));
        registerHandler("tel", (action, data) -> handleTel(action, data));
        registerHandler("refresh", (action, data) -> handleRefresh(action, data));
        registerHandler("wxlogin", (action, data) -> handleWxLogin(action, data));
        registerHandler("launchWXMiniProgram", (action, data) -> handleLaunchWxMiniProgram(action, data));
        registerHandler("authentication", (action, data) -> handleAuthentication(action, data));
        registerHandler("authen_video", (action, data) -> handleAuthenVideo(action, data));
        registerHandler("answer", (action, data) -> handleAnswer(action, data));
        registerHandler("answer_introduce", (action, data) -> handleAnswerIntroduce(action, data));
        registerHandler("index", (action, data) -> handleIndex(action, data));
        registerHandler("change_prescription", (action, data) -> handleChangePrescription(action, data));
        registerHandler("historyorderlist", (action, data) -> handleHistoryOrderList(action, data));
        registerHandler("login_h5_call_app", (action, data) -> handleLoginH5CallApp(action, data));
        registerHandler("h5_to_app_token", (action, data) -> handleH5ToAppToken(action, data));
        registerHandler("login", (action, data) -> handleLogin(action, data));
        registerHandler("logout", (action, data) -> handleLogout(action, data));
        registerHandler("gohome", (action, data) -> handleGoHome(action, data));
        registerHandler("gousercenter", (action, data) -> handleGoUserCenter(action, data));
        registerHandler("gonewpage", (action, data) -> handleGoNewPage(action, data));
        registerHandler("videoLive", (action, data) -> handleVideoLive(action, data));
        registerHandler("videoBingli_introduce", (action, data) -> handleVideoBingliIntroduce(action, data));
        registerHandler("videoUGC_introduce", (action, data) -> handleVideoUgcIntroduce(action, data));
        registerHandler("breakpoint_item", (action, data) -> handleBreakpointItem(action, data));
    }

    /**
     * Returns silently when detached, when there is no share or URL, or when the clipboard service
     * is missing. The toast appears only after the clip is set.
     */
    public final void copyShareUrl(ShareResult.Share share) {
        Context activity = getActivity();
        if (activity == null || share == null) return;
        String tshareUrl = share.getUrl();
        if (TextUtils.isEmpty(tshareUrl)) return;
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return;
        cm.setPrimaryClip(ClipData.newPlainText("yl-share-url", tshareUrl));
        toast(getResString(R.string.tip_text_x));
    }

    /**
     * Builds the parameter Bundle for QQShareClient.shareToQQ. The result arrives at
     * mShareCallback, either directly or through onActivityResult for request code 10103. The
     * fragment must be attached and the client creatable, otherwise nothing happens.
     */
    public final void shareAppMessage(ShareResult.Share share) {
        if (share == null) return;
        Context context = getContext();
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        if (appContext == null) return;
        QQShareClient wxApi = QQShareClient.createInstance(AppConfig.getInstance().getQqAppId(), appContext);
        if (wxApi == null) return;
        Activity activity = getActivity();
        if (activity == null) return;

        // Fallback text is the share name plus the configured suffix, e.g. "A" and "-B" give
        // "A-B". A null name is formatted as "null".
        String d = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig.getInstance().getShareSuffix());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(share.getTitle()) ? d : share.getTitle());
        params.putString("summary", !TextUtils.isEmpty(share.getDesc()) ? share.getDesc() : d);

        String imgUrl = share.getImgUrl();
        // With no remote image, the icon resource is written to share_icon.jpg in the cache path
        // and passed as imageLocalUrl, but only when the permission check passes. If the write
        // fails, neither image key is set.
        if (TextUtils.isEmpty(imgUrl)) {
            String imageLocalUrl = "";
            if (PermissionUtils.check(new PermissionRequest())) {
                Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
                if (thumbBmp != null) {
                    File saved = new File(AppConfig.getInstance().getCachePath() + "/share_icon.jpg");
                    // createNewFile returns false when the file exists, so a stale copy is deleted
                    // first.
                    if (saved.exists()) saved.delete();
                    try {
                        if (saved.createNewFile() && thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(saved))) {
                            imageLocalUrl = saved.getAbsolutePath();
                        }
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
            if (!TextUtils.isEmpty(imageLocalUrl)) params.putString("imageLocalUrl", imageLocalUrl);
        } else {
            params.putString("imageUrl", imgUrl);
        }

        params.putString("targetUrl", share.getUrl());
        params.putString("appName", getResString(R.string.app_name));

        wxApi.shareToQQ(getActivity(), params, mShareCallback);
    }

    /**
     * Without an image URL the icon resource is decoded locally and recycled after use. Otherwise
     * the image is downloaded asynchronously, and the share happens in the callback with recycle
     * false.
     */
    public final void shareTimeline(final ShareResult.Share share) {
        if (share == null) return;
        final String imgUrl = share.getImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            shareWebpageTimeline(share, null, true);
        } else {
            loadShareBitmap(imgUrl, bitmap -> shareTimelineWithBitmap(share, bitmap));
        }
    }

    /**
     * Does nothing while detached. Title priority is the timeline title, then the title, then name
     * plus suffix; the description falls back to name plus suffix too.
     */
    public final void shareWebpageTimeline(final ShareResult.Share share, android.graphics.Bitmap thumbBmp, final boolean recycle) {
        if (share == null) return;
        String d = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig.getInstance().getShareSuffix());
        if (getActivity() != null) {
            AppConfig.getInstance().prepareShare(getWebView());

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);

            String t = share.getTimeLineTitle();
            if (TextUtils.isEmpty(t)) {
                t = TextUtils.isEmpty(share.getTitle()) ? d : share.getTitle();
            }
            msg.title = t;
            msg.description = !TextUtils.isEmpty(share.getDesc()) ? share.getDesc() : d;
            // A null bitmap, from no image URL or a failed download, is replaced by the icon
            // resource.
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
            }
            if (thumbBmp != null) msg.thumbData = compressThumbnail(thumbBmp, recycle);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            AppConfig.getInstance().sendWxRequest(req);
        }
    }

    /**
     * The shorter side is capped at 200 and used for both dimensions, so the source is scaled to a
     * square. For example, 800×600 gives 200×200 and 150×300 gives 150×150. With recycled set, the
     * source is freed only when scaling produced a different bitmap.
     */
    public final byte[] compressThumbnail(android.graphics.Bitmap thumbBmp, boolean recycled) {
        final int size = thumbBmp.getHeight() > thumbBmp.getWidth() ? thumbBmp.getWidth() : thumbBmp.getHeight();
        int ms = Math.max(size, size);
        int ss = Math.min(200, ms);
        final android.graphics.Bitmap thumb = android.graphics.Bitmap.createScaledBitmap(thumbBmp, ss, ss, false);
        if (recycled && thumbBmp != thumb) thumbBmp.recycle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
        thumb.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            // Ignore
        }
        return result;
    }

    /**
     * Same flow as shareTimeline, but the send goes through shareWebpageSession.
     */
    public final void shareSession(final ShareResult.Share share) {
        if (share == null) return;
        final String imgUrl = share.getImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            shareWebpageSession(share, null, true);
        } else {
            loadShareBitmap(imgUrl, bitmap -> shareSessionWithBitmap(share, bitmap));
        }
    }

    /**
     * Gives "webpage" followed by the current epoch milliseconds; a null tag yields the
     * milliseconds alone.
     */
    public final String buildTransactionId(String tag) {
        return (tag == null) ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
    }

    /**
     * Differs from the timeline variant only in ignoring the timeline title and targeting
     * WXSceneSession.
     */
    public final void shareWebpageSession(ShareResult.Share share, android.graphics.Bitmap thumbBmp, boolean recycle) {
        if (share == null) return;
        String d = String.format(Locale.CHINESE, "%s%s", share.getName(), AppConfig.getInstance().getShareSuffix());
        if (getActivity() != null) {
            AppConfig.getInstance().prepareShare(getWebView());

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = TextUtils.isEmpty(share.getTitle()) ? d : share.getTitle();
            msg.description = !TextUtils.isEmpty(share.getDesc()) ? share.getDesc() : d;
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(getResources(), AppConfig.getInstance().getShareIconResId());
            }
            if (thumbBmp != null) msg.thumbData = compressThumbnail(thumbBmp, recycle);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            AppConfig.getInstance().sendWxRequest(req);
        }
    }

    @Override
    public void onFragmentResult(String message, Bundle args) {
        // notifyAuthFinish tags "AuthFinish" with the sender's toString(). The sending instance
        // skips the reload, and every other instance reloads its page.
        if ("AuthFinish".equals(message)) {
            String name = "";
            if (args != null) {
                name = args.getString("FragmentName", "");
            }
            if (!toString().equals(name)) {
                reloadWebView(); // Reload the webpage
            }
        } else if ("PresCommitCompleted".equals(message)) {
            finish();
        } else if ("AuthVideoCompleted".equals(message)) {
            finish();
        } else if ("AuthVideoPass".equals(message)) {
            finish();
        }
    }

    @Override
    public ChromeClientBase createWebChromeClient() {
        // The host activity must be a BaseActivity or the cast throws. The helper is kept so
        // onActivityResult can pass third-party results to it.
        mPresenter = new ThirdPartyAuthHelper((BaseActivity<?>) getActivity());
        return mPresenter;
    }

    @Override
    public WebClientBase createWebViewClient() {
        return new FragmentWebClient((BaseActivity<?>) getActivity(), this);
    }

    /**
     * Acts only while the auth URL is showing. "res" equal to authensuccess broadcasts success;
     * any other value, a missing res key (getString throws) or malformed JSON broadcasts Goreturn.
     */
    public final void handleAuthResult(String data) {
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
     * Needs mShareData non-null; handleShare ensures this. The four buttons are wired before
     * showFragment, and the configured dialog URL is loaded afterwards.
     */
    public final void showShareDialog() {
        mDismissCallback = null;
        ShareActionsFragment fragment = new ShareActionsFragment();
        Bundle args = new Bundle();
        args.putString("FrameTitle", mShareData.getFrameTitle());
        fragment.setArguments(args);
        fragment.setWxAction(this::onShareSessionAction);
        fragment.setTimelineAction(this::onShareTimelineAction);
        fragment.setQqAction(this::onShareAppMessageAction);
        fragment.setCopyAction(this::onCopyLinkAction);
        showFragment(fragment, mOnDismissListener);
        loadUrl(AppConfig.getInstance().getShareDialogUrl());
    }

    /**
     * Compares the current URL's prefix with the auth URL minus its query. For example, auth
     * "p/auth?x=1" gives the prefix "p/auth", so a current URL of "p/auth/step?y=2" matches. An
     * empty current or auth URL means false.
     */
    public final boolean isAuthUrl() {
        final String currentUrl = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(currentUrl)) return false;
        final String authUrl = AppConfig.getInstance().getAuthUrl();
        if (TextUtils.isEmpty(authUrl)) return false;
        int index = authUrl.indexOf('?');
        String url = index >= 0 ? authUrl.substring(0, index) : authUrl;
        return currentUrl.startsWith(url);
    }

    public final void notifyAuthFinish() {
        if (isAuthUrl()) {
            Bundle args = new Bundle();
            args.putString("FragmentName", toString());
            sendLocalBroadcast("AuthFinish", args);
        }
    }

    /**
     * close_window=1 broadcasts full success and 2 broadcasts partial success; both return true.
     * Any other value, none, or a parse error returns false. The fragment is not closed here.
     */
    public final boolean handleCloseWindow() {
        final String currentUrl = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        } else {
            try {
                Uri uri = Uri.parse(currentUrl);
                String cwStr = uri.getQueryParameter("close_window");
                if ("1".equals(cwStr)) {
                    sendLocalBroadcast("AuthFinish-Success", null); // Notify full completion
                    return true;
                } else if ("2".equals(cwStr)) {
                    sendLocalBroadcast("AuthFinish-Success-Part", null); // Notify partial completion
                    return true;
                }
            } catch (Exception e) {
                // Ignore
            }
            return false;
        }
    }

    /**
     * Only plain images and linked images qualify. getExtra then holds the image URL, which is
     * handed to SaveImageFragment; returning true consumes the long press.
     */
    public final boolean showSaveImageDialog(WebView.HitTestResult result) {
        if (result != null) {
            int type = result.getType();
            if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                return false; // If not image type or image link, cannot execute
        } else {
            return false;
        }
        final String imageUrl = result.getExtra(); // Get image URL
        if (TextUtils.isEmpty(imageUrl)) return false;
        Bundle args = new Bundle();
        args.putString("ImageUrl", imageUrl);
        SaveImageFragment fragment = new SaveImageFragment();
        fragment.setArguments(args);
        showFragment(fragment);
        return true;
    }

    /**
     * Always replaces the previous share: empty or malformed data leaves mShareData null, and
     * valid JSON gives a new object.
     */
    public final void parseShareData(String data) {
        if (TextUtils.isEmpty(data)) {
            mShareData = null;
        } else try {
            mShareData = new Gson().fromJson(data, ShareResult.Share.class);
        } catch (JsonSyntaxException e) {
            mShareData = null;
        }
    }

    /**
     * The banner id comes from the "SimpleWebFragment.BannerId" argument, or is empty when absent,
     * which leaves act_id off the URL.
     */
    @Override
    public String resolveUrl(String url) {
        Bundle args = getArguments();
        String bannerId = "";
        if (args != null) bannerId = args.getString("SimpleWebFragment.BannerId", "");
        url = appendQueryParams(url, bannerId);
        Logger2.debug("SimpleRedirectWebFragment", "SimpleWebProcessUrl: " + url);
        return url;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initWebView must run first: getWebView's result is used below without a null check.
        initWebView();
        setRefreshEnabled(true);

        WebView webView = getWebView();

        // Set WebSettings
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setBlockNetworkImage(false); // Load images
            // Mixed content mode: LOLLIPOP (API 21) and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // Set to no cache
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Set User-Agent
            String userAgentString = getUserAgentSuffix();
            String oldUA = settings.getUserAgentString();
            // The suffix is appended to the existing agent after a space, e.g. "Mozilla/5.0 …"
            // becomes "Mozilla/5.0 … fenvatec-android-browser"; with no existing agent, the suffix
            // alone is used.
            if (!TextUtils.isEmpty(oldUA)) userAgentString = oldUA + " " + userAgentString;
            settings.setUserAgentString(userAgentString);
        }

        webView.setOnLongClickListener(v -> onImageLongClick(webView, v));

        Bundle args = getArguments();
        if (args != null) {
            updateUserStatusAtFinish = args.getBoolean("UpdateUserStatusAtFinish", false);
        }

        registerBridgeHandlers();
    }

    /**
     * Subclasses can override this to change the appended User-Agent token.
     */
    public String getUserAgentSuffix() {
        return "fenvatec-android-browser";
    }

    /**
     * Receives the outcome of shareToQQ. Success reports the WebView to AppConfig, an error shows
     * a toast when attached, and a cancel does nothing.
     */
    public final ShareResultListener mShareCallback = new ShareResultListener() {
        @Override
        public void onComplete(Object tag) {
            WebView webView = getWebView();
            AppConfig.getInstance().onShareSuccess(webView);
        }

        @Override
        public void onError(ShareError resp) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.tip_wx_errcode_deny, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * The callback is invoked once per call: null for an empty URL (synchronously), no network or
     * failure, and the bitmap on a response. A loading indicator shows while the request is
     * pending and hides on each terminal callback.
     */
    public final void loadShareBitmap(String url, BitmapCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            ApiClient.getInstance().requestBitmap(url, new ApiCallback<android.graphics.Bitmap>() {
                @Override
                public void onNoNetwork(Call<android.graphics.Bitmap> call) {
                    hideLoading();
                    if (callback != null) callback.onResult(null);
                }

                @Override
                public void onFailure(Call<android.graphics.Bitmap> call, Throwable t) {
                    hideLoading();
                    if (callback != null) callback.onResult(null);
                }

                @Override
                public void onRequest(Call<android.graphics.Bitmap> call) {
                    showLoading();
                }

                @Override
                public void onWaiting(Call<android.graphics.Bitmap> call) {
                    showLoading();
                }

                @Override
                public void onResponse(Call<android.graphics.Bitmap> call, android.graphics.Bitmap result) {
                    hideLoading();
                    if (callback != null) callback.onResult(result);
                }
            });
        } else {
            if (callback != null) callback.onResult(null);
        }
    }

    /**
     * Two independent query checks run after the base handling. __back__=finish latches
     * mBackFinish. __target__=browser hands the full URL to an external viewer through ACTION_VIEW
     * and closes this page.
     */
    @Override
    public void onLoadingUrl(String url) {
        super.onLoadingUrl(url);
        try {
            Uri uri = Uri.parse(url);
            String backStr = uri.getQueryParameter("__back__");
            if ("finish".equals(backStr)) mBackFinish = true;
        } catch (Exception e) {
            // Ignore
        }
        try {
            Uri uri = Uri.parse(url);
            String backStr = uri.getQueryParameter("__target__");
            if ("browser".equals(backStr)) {
                Uri uri2 = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * getContentHeight is in CSS pixels, so it is multiplied by the screen density. For example,
     * 1200 at density 2.75 gives 3300. The result is 0 when there is no WebView.
     */
    public float getContentHeightPx() {
        WebView webView = getWebView();
        if (webView != null) {
            float scale = getResources().getDisplayMetrics().density;
            float webContentHeight = webView.getContentHeight();
            return (webContentHeight * scale);
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Provide results from third parties to presenter for processing
        if (mPresenter != null) mPresenter.onActivityResult(requestCode, resultCode, intent);
        // Only this request code is also routed to QQShareClient, with mShareCallback receiving
        // the outcome.
        if (requestCode == 10103) {
            QQShareClient.handleResultData(requestCode, resultCode, intent, mShareCallback);
        }
    }

    /**
     * Static, so it holds no implicit fragment reference. Through the SoftReference, page events
     * are dropped once the fragment has been collected.
     */
    public static class FragmentWebClient extends BaseWebViewClient {

        public SoftReference<SimpleRedirectWebFragment> mFragmentReference;

        public FragmentWebClient(BaseActivity<?> activity, SimpleRedirectWebFragment fragment) {
            super(activity);
            mFragmentReference = new SoftReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final SimpleRedirectWebFragment fragment = mFragmentReference.get();
            if (fragment != null) SimpleRedirectWebFragment.notifyPageFinished(fragment, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            final SimpleRedirectWebFragment fragment = mFragmentReference.get();
            if (fragment != null) SimpleRedirectWebFragment.notifyPageStarted(fragment, url, favicon);
        }
    }

    @Override
    public boolean onBackPressed() {
        // A showing custom view is closed and the press is consumed.
        if (closeCustomView()) return true;
        // Returns false after the broadcast, so callers such as the goback handler close the page.
        if (handleCloseWindow()) return false;
        if (mBackFinish) {
            finish();
            return true;
        }
        // When there is no web history, handled stays false and the caller decides whether to
        // close. notifyAuthFinish runs in both cases.
        final boolean handled = goBackWebView();
        if (!handled) { // There is no page to go back to, and updating user info is needed
            if (updateUserStatusAtFinish) {
                AppConfig.getInstance().refreshUserStatus();
            }
        }
        notifyAuthFinish();
        return handled;
    }

    @Override
    public boolean isJsInterfaceDisabled() {
        return false;
    }

    @Override
    public String getBridgeName() {
        return "YLApp";
    }

    @Override
    public void onFragmentPause(Bundle args) {
        // The refresh runs before the base pause handling, on every pause while the flag is set.
        if (updateUserStatusAtFinish) {
            AppConfig.getInstance().refreshUserStatus();
        }
        super.onFragmentPause(args);
    }

    public DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Looks the callback up through the static accessor and runs it only when non-null;
            // every shown path leaves it null.
            if (getDismissCallback(SimpleRedirectWebFragment.this) != null)
                getDismissCallback(SimpleRedirectWebFragment.this).run();
        }
    };

    /**
     * Receives the downloaded bitmap, or null when the URL was empty or the request failed.
     */
    public interface BitmapCallback {

        void onResult(android.graphics.Bitmap bitmap);
    }
}
