/*
 * Hosts a WebView inside a fragment and connects it to a JsBridge so page scripts can call Java
 * and Java can call page functions. The constructor builds a BasicBridge, but the WebView does not
 * exist yet, so the bridge and any URL are parked in pending fields. onCreateContentView inflates
 * and configures the WebView. onContentViewCreated then attaches the parked bridge, installs the
 * view and chrome clients, and loads the queued and argument URLs. Full-screen video is handled by
 * moving the player view into a black container on the activity's root or decor view, and back
 * presses undo that before navigating WebView history.
 */
package com.dalritec.core.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.RootContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.ChromeClientBase;
import unnamed.PlayerConfig;
import unnamed.WebClientBase;
import unnamed.MainThreadHandler;
import unnamed.JsBridge;
import unnamed.JsCallback;
import unnamed.JsBridgeHandler;

/**
 * Web 页面基础 Fragment
 * <p>
 * 内部创建 WebView，提供 {@code fragment_base_web.xml} 布局和常用 WebView 配置。
 * 子类需要声明：
 * <ul>
 *     <li>{@link #getBridgeName()} - JS 调用的对象名称</li>
 *     <li>{@link #isJsInterfaceDisabled()} - 是否禁用 JS 注入</li>
 * </ul>
 * <p>
 * 通过 {@link #getBridge()} + {@link JsBridge#invoke(String, JsCallback)}
 * 可向页面注入、实现普通 JS 函数调用。
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public abstract class BaseWebFragment<Config extends PlayerConfig> extends BaseFragment<Config> implements DownloadListener {

    // Passed to every BridgeWebChromeClient built by installWebChromeClient, so full-screen
    // requests from the page are routed back into this fragment.
    public BridgeWebChromeClient.CustomViewListener chromeCallbacks;

    public WebView webView;
    public String currentUrl;
    public Map<String, String> extraHeaders;
    public JsBridge bridge;
    public ProgressBar progressBar;
    public boolean progressEnabled = true;
    public SwipeRefreshLayout refreshLayout;
    // pendingBridge, pendingBridgeName and pendingUrl hold work requested before the WebView
    // exists; onContentViewCreated replays them and clears them.
    public JsBridge pendingBridge;
    public String pendingBridgeName;
    public String pendingUrl;
    public boolean jsInterfaceDisabled;
    // Name currently registered with addJavascriptInterface, kept so attachBridge can remove it
    // before registering another one.
    public String jsInterfaceName;

    // customViewContainer, customView and customViewCallback are either all set by showCustomView
    // or all cleared by hideCustomView; customView being non-null is the test for full-screen
    // mode.
    public FrameLayout customViewContainer;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    // Orientation restored by hideCustomView when full-screen playback ends.
    public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    // A static instance shared by every fragment and every addView call in showCustomView.
    public final static FrameLayout.LayoutParams LAYOUT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    // Runs before any view exists, so the initBridge call here always stores the bridge as pending
    // and installWebChromeClient does nothing.
    public BaseWebFragment() {
        chromeCallbacks = new BridgeWebChromeClient.CustomViewListener() {
            @Override
            public View getLoadingView() {
                // Returns null once the fragment is detached, because a view needs an activity
                // context.
                final FragmentActivity activity = getActivity();
                if (null == activity) return null;
                final FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Records the current orientation before showCustomView forces landscape, so
                // hideCustomView can restore it.
                savedOrientation = getResources()
                        .getConfiguration().orientation;
                BaseWebFragment.this.showCustomView(view, callback);
            }

            @Override
            public void hideCustomView() {
                BaseWebFragment.this.hideCustomView();
            }
        };

        // A null or empty name from the subclass falls back to "SCore", the name pages use in
        // window.SCore.
        String bridgeName = getBridgeName();
        if (TextUtils.isEmpty(bridgeName)) {
            bridgeName = "SCore";
        }
        jsInterfaceDisabled = isJsInterfaceDisabled();
        // The handler is bound to the main looper, so bridge work posted through it runs on the UI
        // thread whatever thread the JS call arrives on.
        MainThreadHandler mth = new MainThreadHandler(Looper.getMainLooper());
        BasicBridge return_bridge = new BasicBridge(mth, jsInterfaceDisabled);
        initBridge(return_bridge, bridgeName);
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_web, container, false);
        FrameLayout topContainer = v.findViewById(R.id.top_container);
        webView = v.findViewById(R.id.web_view);
        progressBar = v.findViewById(R.id.loading_progress);
        // The bar stays hidden until a chrome client shows it; installWebChromeClient passes it
        // only while progressEnabled is true.
        progressBar.setVisibility(View.INVISIBLE);
        refreshLayout = v.findViewById(R.id.web_refresh);
        if (refreshLayout != null) {
            // Pull-to-refresh starts disabled; setRefreshEnabled is the only place in this class
            // that enables it.
            refreshLayout.setEnabled(false);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BaseWebFragment.this.onRefresh();
                }
            });
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(this);
        // Removes interface names that the platform may register on its own, so the only Java
        // object pages can reach is the bridge added in attachBridge.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = webView.getSettings();
        // getSettings is null-checked before the settings below are applied.
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setLightTouchEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setNeedInitialFocus(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
        return v;
    }

    /**
     * 子类需要声明 JS 调用的 Java 对象名称，例如页面中通过 `window.SCore.xxx` 访问。
     */
    public abstract String getBridgeName();

    /**
     * 返回 true 时不向 WebView 注入 JS 接口，仅保留基础 Bridge。
     */
    public abstract boolean isJsInterfaceDisabled();

    // When the page title is not used, the toolbar title is blanked so no earlier text stays
    // visible.
    public final void applyDefaultTitle() {
        if (!useWebTitle()) {
            setToolbarTitle("");
            refreshToolbar();
        }
    }

    /**
     * 关闭系统全屏页面
     *
     * @return 是否处理了关闭系统全屏页面动作
     */
    public boolean closeCustomView() {
        // Returns true only while a custom view is showing, which lets onBackPressed consume the
        // press.
        if (customView != null) {
            hideCustomView();
            return true;
        } else return false;
    }

    /**
     * 返回自定义 WebChromeClient，替换默认 ChromeClient
     */
    public ChromeClientBase createWebChromeClient() {
        return null;
    }

    /**
     * 返回自定义 WebClient，替换默认 WebViewClient
     */
    public WebClientBase createWebViewClient() {
        return null;
    }

    // Falls back to TitleChromeClient when the subclass returns null. BridgeWebChromeClient wraps
    // this client, so subclass clients still get bridge and progress handling.
    public final ChromeClientBase getWebChromeClient() {
        ChromeClientBase cc = createWebChromeClient();
        if (cc == null) cc = new TitleChromeClient();
        return cc;
    }

    // Falls back to PageStateClient when createWebViewClient returns null.
    public final WebClientBase getWebViewClient() {
        WebClientBase cc = createWebViewClient();
        if (cc == null) cc = new PageStateClient();
        return cc;
    }

    @Override
    public void onRefresh() {
        reloadWebView();
    }

    /**
     * 获取对象名称对应的 JS 对象
     */
    public JsBridge getBridge() {
        // Before the view is created this returns the pending bridge, so handlers registered early
        // land on the same object that is attached later.
        return null == bridge ? pendingBridge : bridge;
    }

    /**
     * 获取 WebView，可执行其他配置
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onFragmentPause(Bundle outState) {
        super.onFragmentPause(outState);
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * 如果可以回退网页（WebView.canGoBack = true），
     * 返回之前的网页
     *
     * @return 是否处理了回退事件
     */
    public boolean goBackWebView() {
        // Returns false when there is no WebView or no history, so the caller can run its own back
        // handling.
        if (webView == null) return false;
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public final void hideCustomView() {
        // Does nothing when no custom view is showing, so repeated calls are harmless.
        if (customView == null) return;
        Activity activity = getActivity();
        if (null == activity)
            return;

        setFullscreen(true);
        FrameLayout decor = (FrameLayout) activity.getWindow()
                .getDecorView();
        // Removes the container from the same parent showCustomView chose: the RootContainer with
        // id root if present, otherwise the decor view.
        RootContainer root = decor.findViewById(R.id.root);
        if (null == root) decor.removeView(customViewContainer);
        else root.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The callback is told only after the fields are cleared, so a re-entrant hide call
        // returns early.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
        activity.setRequestedOrientation(savedOrientation);
    }

    public final void loadUrl(String url) {
        // resolveUrl lets subclasses rewrite the address; the rewritten value is what gets stored,
        // loaded or queued.
        currentUrl = resolveUrl(url);
        if (webView != null) {
            onLoadingUrl(currentUrl);
            // Headers are sent only when at least one parsed header exists; otherwise the plain
            // loadUrl overload is used.
            if (null != extraHeaders && extraHeaders.size() > 0) {
                webView.loadUrl(currentUrl, extraHeaders);
            } else {
                webView.loadUrl(currentUrl);
            }
        } else {
            // No view yet, so the resolved URL is kept and loaded by onContentViewCreated. A later
            // call before then overwrites it.
            pendingUrl = currentUrl;
        }
    }

    public void onLoadingUrl(String url) {
    }

    public String resolveUrl(String url) {
        return url;
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);
        webView.resumeTimers();
        webView.onResume();
    }

    /**
     * 连接 WebView 与待注入的 JsBridge，注入之后可以通过 bridgeName 在页面上调用 Java 方法，
     * 并加载参数中指定的 URL
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // The pending bridge must be attached before installWebChromeClient, which reads
        // getBridge; otherwise the chrome client would get no bridge.
        if (webView != null) {
            if (null != pendingBridge) {
                attachBridge(pendingBridge, pendingBridgeName);
                pendingBridge = null;
                pendingBridgeName = null;
            }
            WebClientBase webViewClient = getWebViewClient();
            webView.setWebViewClient(webViewClient);
            installWebChromeClient();
            // The queued URL loads before extraHeaders is parsed below, so it is sent without the
            // argument headers.
            if (!TextUtils.isEmpty(pendingUrl)) {
                loadUrl(pendingUrl);
                pendingUrl = null;
            }
        }

        Bundle args = getArguments();
        if (null != args) {
            List<String> headers = args.getStringArrayList("BaseWebFragment.ExtraHeaders");
            if (null != headers && headers.size() > 0) {
                extraHeaders = new HashMap<>();
                // Each entry has the form name:::value. For example, "X-Token:::abc" becomes
                // X-Token=abc, while "a:::b:::c" splits into three parts and is skipped.
                for (String h : headers) {
                    if (!TextUtils.isEmpty(h)) {
                        String[] ss = h.split(":::");
                        if (ss.length == 2) {
                            extraHeaders.put(ss[0], ss[1]);
                        }
                    }
                }
            }

            // This URL loads after the headers are built, so it carries them.
            String url = args.getString("BaseWebFragment.LoadUrl");
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }

        applyDefaultTitle();
    }

    public final void reloadWebView() {
        if (webView != null) webView.reload();
    }

    /**
     * Lets the pages keep their cookies, those of other sites included (sign-in pages set them).
     */
    public void initWebView() {
        if (webView == null) return;
        // CookieManager is a process-wide singleton, so accepting cookies here affects every
        // WebView in the app. Third-party acceptance is set per WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Whether the thin bar at the top shows the loading progress of a page (it does by default).
     */
    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        // The chrome client is rebuilt because the progress bar is passed to it only at
        // construction.
        if (!enabled && progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        installWebChromeClient();
    }

    /**
     * Whether pulling the page down reloads it (onRefresh); it does not by default.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) refreshLayout.setEnabled(enabled);
    }

    /**
     * The handler runs when the page sends the action through the bridge.
     */
    public void registerHandler(String action, JsBridgeHandler handler) {
        // Silently does nothing if no bridge, attached or pending, exists.
        JsBridge bridge = getBridge();
        if (null != bridge) {
            bridge.registerHandler(action, handler);
        }
    }

    // Asks the bridge to run the named page function; the result comes back through the callback.
    public void dispatchBridgeCall(String funcName, JsCallback callback) {
        JsBridge bridge = getBridge();
        if (null != bridge) {
            bridge.invoke(funcName, callback);
        }
    }

    // The chrome client is reinstalled because it holds a reference to the bridge.
    public final void initBridge(JsBridge bridge,
                            String bridgeName) {
        attachBridge(bridge, bridgeName);
        installWebChromeClient();
    }

    @SuppressLint("JavascriptInterface")
    public final void attachBridge(JsBridge bridge,
                              String bridgeName) {
        // Any old interface name is removed first, so replacing the bridge never leaves two Java
        // objects exposed.
        if (webView != null) {
            if (!TextUtils.isEmpty(jsInterfaceName)) {
                webView.removeJavascriptInterface(jsInterfaceName);
                jsInterfaceName = null;
            }
            jsInterfaceName = bridgeName;
            // When JS injection is disabled, the name is still recorded and the bridge still
            // attached to the WebView, but no Java object is exposed to the page.
            if (!jsInterfaceDisabled
                    && bridge != null
                    && !TextUtils.isEmpty(jsInterfaceName)) {
                webView.addJavascriptInterface(bridge, jsInterfaceName);
            }
            this.bridge = bridge;
            if (this.bridge != null) this.bridge.attachWebView(webView);
        } else {
            pendingBridge = bridge;
            pendingBridgeName = bridgeName;
        }
    }

    public final void setFullscreen(boolean enabled) {
        Activity activity = getActivity();
        if (null == activity)
            return;
        Window win = activity.getWindow();
        int fullFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) win.setFlags(0, fullFlag);
        else win.setFlags(fullFlag, fullFlag);
    }

    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one is already showing is refused by telling the new callback it
        // was hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        Activity activity = getActivity();
        if (null == activity)
            return;
        RootContainer root;
        FrameLayout decor = (FrameLayout) activity.getWindow()
                .getDecorView();
        root = decor.findViewById(R.id.root);
        // The black container fills the screen behind the player view.
        customViewContainer = new CustomViewContainer(activity);
        customViewContainer.addView(view, LAYOUT_PARAMS);

        // The container is placed over the RootContainer when one exists, otherwise directly on
        // the window decor.
        if (null == root) decor.addView(customViewContainer, LAYOUT_PARAMS);
        else root.addView(customViewContainer, LAYOUT_PARAMS);
        customView = view;
        setFullscreen(false);
        customViewCallback = callback;

        // Rotates to landscape unless the saved value already equals the landscape request
        // constant.
        if (savedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public final void installWebChromeClient() {
        if (null != webView) {
            // The progress bar is passed as null when progress is disabled. Each call replaces the
            // previous client on the WebView.
            webView.setWebChromeClient(new BridgeWebChromeClient(getWebChromeClient(), getBridge(),
                    jsInterfaceDisabled, progressEnabled ? progressBar : null, chromeCallbacks, new Runnable() {
                @Override
                public void run() {
                    // The ready callback also stops a running pull-to-refresh spinner before
                    // notifying subclasses.
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    onWebChromeReady();
                }
            }));
        }
    }

    public void onWebChromeReady() {
        // 子类可实现此方法，以获取 WebChromeClient 准备完毕事件
    }

    // Container for the full-screen player view, with a solid black background behind the video.
    public class CustomViewContainer extends FrameLayout {

        public CustomViewContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources()
                    .getColor(android.R.color.black));
        }
    }

    // Default client that shows the toolbar as each page starts, but only when the page title is
    // used.
    public final class PageStateClient extends WebClientBase {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (useWebTitle()) {
                setToolbarVisible(true);
                showToolbar();
            }
        }
    }

    // Default chrome client that copies the page title into the toolbar unless the title is just
    // an address.
    public final class TitleChromeClient extends ChromeClientBase {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Pattern pUrl = Pattern.compile(
                    "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+)\\.)+([A-Za-z0-9-~\\/.])+$");
            Pattern pDomain = Pattern.compile(
                    "^(([A-Za-z0-9-~]+)\\.)+([A-Za-z0-9-~\\/.])+$");
            // A title that is a bare host such as "example.com" matches the domain pattern and is
            // ignored too. "Home" has no dot and is used.
            boolean mUrl = pUrl.matcher(title).matches();
            boolean mDomain = pDomain.matcher(title).matches();
            if (!mUrl && !mDomain && useWebTitle()) {
                setToolbarTitle(title);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses first leave full screen, then go back in web history, and only then fall
        // through to the base fragment.
        if (closeCustomView()) {
            return true;
        } else if (goBackWebView()) {
            return true;
        } else return super.onBackPressed();
    }

    @Override
    public boolean canHandle(int what) {
        // Ignores the value of what and always uses the base fragment's default answer.
        return canHandleDefault();
    }

    @Override
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
        Activity activity = getActivity();
        if (null == activity)
            return;
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. The other
        // arguments are not used.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the intent may be started outside the current task's normal flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onReload(int container) {
        reloadWebView();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class tears down.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
