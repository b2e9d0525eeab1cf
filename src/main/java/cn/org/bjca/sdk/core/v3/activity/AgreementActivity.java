/*
 * Displays a web page whose address comes from the "agreementUrl" intent extra, in a
 * portrait-locked screen with the standard header. The WebView runs JavaScript, ends the activity
 * when the page closes its window and keeps link navigation inside the view. It also turns off
 * file-URL access and password saving and removes three named JavaScript interfaces.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.sdk.core.utils.ResUtil;

/**
 * 协议页面
 */
public class AgreementActivity extends BaseYwxActivity {

    /**
     * Assigned in loadAgreement before configureWebView uses it, so the lookup has to come first.
     */
    private WebView webView;

    @Override
    public int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_header_agreement");
    }

    private void loadAgreement() {
        webView = findViewByName("ywx_id_agreement_web_view");

        // Configured before loadUrl so that the settings and clients already apply to the first
        // page load.
        configureWebView();
        String url = getIntent().getStringExtra("agreementUrl");
        webView.loadUrl(url);

    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Since scripts may open and close windows, a page calling window.close ends this
                // activity.
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                // Returning false lets the WebView load each link itself rather than handing it to
                // another app.
                return false;
            }
        });
        //关闭webview存在的一些风险设置和接口
        //关闭文件访问(file://协议不能访问特定的文件）
        webSettings.setAllowFileAccess(false);
        //禁止file://页面中的脚本访问其他文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        //禁止file://页面中的脚本访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //不保存密码
        webSettings.setSavePassword(false);
        // Removes any interfaces registered under these names so that page scripts cannot reach
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The content view must be set before initHeader and loadAgreement, because both look up
        // views in it.
        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_agreement"));
        initHeader();
        loadAgreement();
    }
}
