/*
 * Base fragment that puts a `BaseWebView` into a layout that has a top container and a web
 * container, and routes refresh, retry and back through it. Bridges and URLs given before the view
 * exists are held in the pending fields and replayed in `onViewCreated`, after the clients are
 * set. The default "YLApp" bridge is registered in the instance initializer and so always starts
 * out pending. Subclasses can supply their own view, clients and URL rewriting through the hooks
 * that return null or the URL unchanged by default, and `loadUrl` reports each resolved URL
 * through `onUrlLoaded`.
 */
package cn.fenvatec.bridge;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.fenvatec.core.BaseFragment;

import java.util.regex.Pattern;

import unnamed.AppBridge;
import unnamed.BridgeExecutor;
import unnamed.JsBridge;
import unnamed.BridgeData;
import unnamed.R;
import unnamed.FragmentConfig;

/**
 * WebView
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public abstract class BaseWebFragment<Config extends FragmentConfig> extends BaseFragment<Config> {

	// Web View
	protected BaseWebView webView;
	// 当前交互桥
	protected JsBridge currentBridge;
	// 交互桥名称
	private String bridgeName;
	// 待处理的交互桥
	private JsBridge pendingBridge;
	// Bridge and name given while `webView` was null; `onViewCreated` registers them and clears
	// both.
	private String pendingBridgeName;
	// 顶部容器
	private FrameLayout topContainer;
	// 链接
	private String baseUrl;
	// Resolved URL saved when `loadUrl` runs before the view exists.
	private String pendingUrl;

	// 注册交互桥
	{
		// Runs during construction, before `onCreateContentView`, so `webView` is still null and
		// this bridge is stored as pending.
		BridgeExecutor bridgeExecutor = new BridgeExecutor(Looper.getMainLooper());
		AppBridge bridge = new AppBridge(bridgeExecutor);
		registerBridge(bridge, "YLApp");
	}

	@Override
	@Nullable
	public final View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		webView = createWebView(inflater, container, savedInstanceState);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(p);

		View view = inflater.inflate(R.layout.fragment_base_web, container, false);
		topContainer = (FrameLayout) view.findViewById(R.id.top_container);
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.web_container);
		layout.addView(webView);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (webView != null) {
			WebViewClient webViewClient = createWebViewClient();
			if (webViewClient != null) {
				webView.setWebViewClient(webViewClient);
			}
			WebChromeClient webChromeClient = createWebChromeClient();
			if (webChromeClient != null) {
				webView.setWebChromeClient(webChromeClient);
			}
			// Replay order matters: clients first, then the bridge, then the URL, so the bridge is
			// added before the page begins loading.
			if (pendingBridge != null) {
				registerBridge(pendingBridge, pendingBridgeName);
				pendingBridge = null;
				pendingBridgeName = null;
			}
			if (!TextUtils.isEmpty(pendingUrl)) {
				loadUrl(pendingUrl);
				pendingUrl = null;
			}
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Loaded after any pending URL, so when both exist this one is the last `loadUrl` and
			// becomes `baseUrl`.
			String loadUrl = arguments.getString("BaseWebFragment.LoadUrl");
			if (!TextUtils.isEmpty(loadUrl)) {
				loadUrl(loadUrl);
			}
		}
		loadInitialPage();
	}

	@Override
	public void onResume2(Bundle savedInstanceState) {
		super.onResume2(savedInstanceState);
		// Resume and pause are forwarded to the inner WebView, including its timers.
		webView.getWebView().resumeTimers();
		webView.getWebView().onResume();
	}

	@Override
	public void onPause2(Bundle outState) {
		super.onPause2(outState);
		webView.getWebView().onPause();
		webView.getWebView().pauseTimers();
	}

	@Override
	public void onDestroy() {
		webView.getWebView().destroy();
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Steps back through web history first and only falls through to the default handling when
		// there is no earlier page.
		return goBack() || super.onBackPressed();
	}

	@Override
	protected boolean shouldEnableRefresh(int refreshId) {
		return isPullRefreshEnabled();
	}

	@Override
	public void onRefresh(final int refreshId) {
		// Refresh and retry both reload `baseUrl` and do nothing while it is empty.
		reload();
	}

	@Override
	public void onRetry() {
		reload();
	}

	/* ---------- API ---------- */

	/**
	 * 创建Web View
	 */
	protected final BaseWebView createWebView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Falls back to a plain `BaseWebView` when the subclass hook returns null.
		BaseWebView webView = createCustomWebView(inflater, container, savedInstanceState);
		if (webView == null) {
			webView = new BaseWebView(inflater.getContext());
		}
		return webView;
	}

	/**
	 * 创建WebViewClient
	 */
	protected final WebViewClient createWebViewClient() {
		WebViewClient webViewClient = provideWebViewClient();
		if (webViewClient == null) {
			webViewClient = new PageStateClient();
		}
		return webViewClient;
	}

	/**
	 * 创建WebChromeClient
	 */
	protected final WebChromeClient createWebChromeClient() {
		WebChromeClient webChromeClient = provideWebChromeClient();
		if (webChromeClient == null) {
			webChromeClient = new WebTitleClient();
		}
		return webChromeClient;
	}

	/**
	 * 用自定义的WebView
	 */
	protected BaseWebView createCustomWebView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return null;
	}

	/**
	 * 用自定义的WebViewClient
	 */
	protected WebViewClient provideWebViewClient() {
		return null;
	}

	/**
	 * 用自定义的WebViewChromeClient
	 */
	protected WebChromeClient provideWebChromeClient() {
		return null;
	}

	/**
	 * 获取BaseWebView
	 */
	public BaseWebView getWebView() {
		return webView;
	}

	/**
	 * 设置下拉刷新样式
	 */
	public void setRefreshViewRes(@LayoutRes int layoutRes) {
		if (webView != null) {
			webView.setRefreshView(layoutRes);
		}
	}

	/**
	 * 回到前一页
	 */
	public boolean goBack() {
		boolean isHandled = false;

		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * 注册JS交互桥
	 */
	public final void registerBridge(JsBridge bridge, String bridgeName) {
		if (webView != null) {
			// Only one bridge name is kept: registering "X" after "YLApp" removes "YLApp" from the
			// view before "X" is added.
			if (!TextUtils.isEmpty(this.bridgeName)) {
				webView.removeBridge(this.bridgeName);
				this.bridgeName = null;
			}
			this.bridgeName = bridgeName;
			// A null bridge or an empty name adds nothing, but `currentBridge` is still set to the
			// given bridge.
			if (bridge != null && !TextUtils.isEmpty(this.bridgeName)) {
				webView.addBridge(bridge, this.bridgeName);
			}

			currentBridge = bridge;
			if (currentBridge != null) {
				// 关联
				currentBridge.attach(webView);
			}
		} else {
			pendingBridge = bridge;
			pendingBridgeName = bridgeName;
		}
	}

	/**
	 * 获取交互桥
	 */
	public JsBridge getBridge() {
		// Before the view exists this returns the pending bridge, so callers still get the one
		// last given.
		return currentBridge == null ? pendingBridge : currentBridge;
	}

	/**
	 * 发送交互桥事件
	 */
	public void dispatchBridgeEvent(String event, BridgeData data) {
		JsBridge bridge = getBridge();
		if (bridge != null) {
			bridge.dispatchEvent(event, data);
		}
	}

	/**
	 * 加载链接
	 * 
	 * @param baseUrl
	 *            链接
	 */
	public final void loadUrl(String baseUrl) {
		// `reload` passes the already resolved `baseUrl` back in here, so `resolveUrl` runs on it
		// again.
		this.baseUrl = resolveUrl(baseUrl);
		if (webView != null) {
			// 链接已解析完成
			onUrlLoaded(this.baseUrl);
			webView.loadUrl(this.baseUrl);
		} else {
			pendingUrl = this.baseUrl;
		}
	}

	/**
	 * 重新载入
	 */
	public final void reload() {
		if (!TextUtils.isEmpty(baseUrl)) {
			loadUrl(baseUrl);
		}
	}

	/**
	 * 处理链接
	 */
	protected String resolveUrl(String url) {
		return url;
	}

	/**
	 * 链接已解析完成
	 */
	protected void onUrlLoaded(String url) {

	}

	private void loadInitialPage() {
		// Without a toolbar the title is cleared and `stopLoading` is called.
		if (!hasToolbar()) {
			setTitle((CharSequence) "");
			stopLoading();
		}
	}

	final class WebTitleClient extends WebChromeClient {
		private WebTitleClient() {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// 正则匹配
			Pattern tagPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
			Pattern simpleTagPattern = Pattern.compile("^(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
			if (!tagPattern.matcher(title).matches() && !simpleTagPattern.matcher(title).matches()) {
				// 标题不是链接时，才设置
				if (hasToolbar()) {
					setTitle((CharSequence) title);
				}
			}
		}
	}

	final class PageStateClient extends WebViewClient {
		private PageStateClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (hasToolbar()) {
				// Each page start turns on the loading state, but only when a toolbar exists.
				setLoading(true);
				startLoading();
			}
		}
	}
}
