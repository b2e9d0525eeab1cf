/*
 * Web page fragment for the policy screen. It hides the toolbar back icon and bottom line, keeps a
 * 4 dp overlay scrollbar visible at all times, and installs a chrome client whose page hook does
 * nothing.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.app.base.AutoHeightWebFragment;
import cn.fenvatec.common.ThirdPartyAuthHelper;

import com.dalritec.core.base.BaseActivity;

import unnamed.ChromeClientBase;

public class UCUserPolicyFragment extends AutoHeightWebFragment {

    public UCUserPolicyFragment() {
        super();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        hideToolbarNavigationIcon();
        setToolbarBottomLineVisibility(false);

        WebView webView = getWebView();
        if (webView != null) {
            webView.setScrollBarSize(dp2px(4.0F));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // With fading off, the scrollbar stays visible for as long as the page is shown.
            webView.setScrollbarFadingEnabled(false);
        }
    }

    @Override
    public ChromeClientBase createWebChromeClient() {
        // The result is kept in bridgeHelper as well as returned. The cast assumes the host
        // activity is a BaseActivity.
        bridgeHelper = new PolicyWebClient((BaseActivity) getActivity());
        return bridgeHelper;
    }

    public static class PolicyWebClient extends ThirdPartyAuthHelper {

        public PolicyWebClient(BaseActivity atc) {
            super(atc);
        }

        /**
         * Empty override, so pages loaded here get no extra handling from this hook.
         */
        @Override
        public void handlePage(WebView view, BaseActivity atc, String url) {
        }

    }
}
