/*
 * Supplies the web content for UCPopPolicyBActivity by loading the page at WebUrls.POLICY_PAGE_URL
 * into an auto-height web view. Its chrome client turns off the helper's per-page handling. Its
 * web client sends every link the user follows to a new SimpleWebFragment, so this view keeps
 * showing the policy page.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.app.base.AutoHeightWebFragment;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.ThirdPartyAuthHelper;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import java.util.Map;

import unnamed.ChromeClientBase;
import unnamed.WebClientBase;
import unnamed.WebUrls;

public class UCPopPolicyBFragment extends AutoHeightWebFragment {
    public static class PolicyBFragmentWebClient extends ThirdPartyAuthHelper {
        public PolicyBFragmentWebClient(BaseActivity activity) {
            super(activity);
        }

        /**
         * Empty override, so no per-page handling from ThirdPartyAuthHelper runs inside the
         * prompt.
         */
        @Override
        public void handlePage(WebView view, BaseActivity activity, String url) {
            // do nothing
        }
    }

    public static class PolicyBFragmentUrlClient extends SimpleWebFragment.WebClient {
        public PolicyBFragmentUrlClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            // Opens any non-empty URL in a new SimpleWebFragment, passing it under the
            // BaseWebFragment.LoadUrl key, and returns true so this view does not navigate away.
            // With no view, an empty URL or a cleared fragment reference, it returns false and
            // leaves the URL to the caller.
            if (view != null && !TextUtils.isEmpty(url)) {
                BaseFragment f = fragmentRef == null ? null : fragmentRef.get();
                if (f != null) {
                    Bundle args = new Bundle();
                    args.putString("BaseWebFragment.LoadUrl", url);
                    f.startFragment(SimpleWebFragment.class, args);
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public ChromeClientBase createWebChromeClient() {
        // The client is stored in bridgeHelper as well as returned.
        return bridgeHelper = new UCPopPolicyBFragment.PolicyBFragmentWebClient(
                (BaseActivity) getActivity());
    }

    @Override
    public WebClientBase createWebViewClient() {
        return new UCPopPolicyBFragment.PolicyBFragmentUrlClient(
                (BaseActivity) getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstance) {
        super.onContentViewCreated(view, savedInstance);
        showToolbar();
        setToolbarBackEnabled(false);

        // A bare query key with no value is appended to the policy page URL.
        String url = WebUrls.POLICY_PAGE_URL + "?ysxy_id";
        loadUrl(url);
    }
}
