/*
 * Supplies the web content for UCPopPolicyActivity by writing a fixed HTML policy notice straight
 * into the auto-height web view instead of fetching a page. The notice links to
 * WebUrls.SERVICE_AGREEMENT_URL and WebUrls.PRIVACY_GUIDE_URL. A tap on either link goes through
 * PolicyFragmentUrlClient, which opens it in a new SimpleWebFragment, so the notice itself stays
 * on screen. The chrome client turns off the helper's per-page handling.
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

public class UCPopPolicyFragment extends AutoHeightWebFragment {
    public static class PolicyFragmentWebClient extends ThirdPartyAuthHelper {
        public PolicyFragmentWebClient(BaseActivity activity) {
            super(activity);
        }

        /**
         * Empty override, so no per-page handling from ThirdPartyAuthHelper runs for the notice.
         */
        @Override
        public void handlePage(WebView view, BaseActivity activity, String url) {
            // do nothing
        }
    }

    public static class PolicyFragmentUrlClient extends SimpleWebFragment.WebClient {
        public PolicyFragmentUrlClient(BaseActivity activity, SimpleWebFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            // Opens any non-empty URL in a new SimpleWebFragment under the BaseWebFragment.LoadUrl
            // key and returns true so the notice stays loaded. With no view, an empty URL or a
            // cleared fragment reference, it returns false and leaves the URL to the caller.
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
        return bridgeHelper = new UCPopPolicyFragment.PolicyFragmentWebClient(
                (BaseActivity) getActivity());
    }

    @Override
    public WebClientBase createWebViewClient() {
        return new UCPopPolicyFragment.PolicyFragmentUrlClient(
                (BaseActivity) getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstance) {
        super.onContentViewCreated(view, savedInstance);
        showToolbar();
        // The toolbar is shown without a back arrow.
        setToolbarBackEnabled(false);

        WebView webView = getWebView();
        if (webView != null) {
            // A 4dp scrollbar drawn over the content that never fades, so the user can see that
            // the notice scrolls.
            webView.setScrollBarSize(dp2px(4.0F));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            // The page is built in memory, so nothing is fetched until a link is tapped; the base
            // and history URLs are null and the data is given as text/html in utf-8. The viewport
            // tag blocks user zoom and the styles switch off the browser's text size adjustment.
            // They also reset margins, set 15px body text under a centred 20px heading and colour
            // the links. The two link targets are concatenated from WebUrls constants, and the
            // text ends by asking the user to tap agree to accept.
            webView.loadDataWithBaseURL(
                    null,
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "    <meta charset=\"UTF-8\">\n" +
                            "    <meta name=\"keywords\" content=\"\">\n" +
                            "    <meta name=\"description\" content=\"\">\n" +
                            "    <meta name=\"browsermode\" content=\"application\">\n" +
                            "    <meta name=\"layoutmode\" content=\"standard\">\n" +
                            "    <meta http-equiv=\"Cache-Control\" content=\"no-transform\">\n" +
                            "    <meta http-equiv=\"Cache-Control\" content=\"no-siteapp\">\n" +
                            "    <meta http-equiv=\"expires\" content=\"\">\n" +
                            "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                            "    <meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">\n" +
                            "    <title>服务协议与隐私保护</title>\n" +
                            "    <style>\n" +
                            "        body,p,h1,h2,h3,h4,h5,h6,ul,ol,li,dl,dt,dd,table,th,td,form,fieldset,legend,input,textarea,button,select{margin: 0;padding: 0; font-family: 'microsoft yahei',Verdana,Arial,Helvetica,sans-serif; font-weight:normal;-webkit-tap-highlight-color: rgba(255,255,255,0);}\n" +
                            "        body{\n" +
                            "            background:#fff; font-size:12px; line-height:1.5; color:#222;\n" +
                            "            -webkit-backface-visibility: hidden;\n" +
                            "            -webkit-text-size-adjust: none;\n" +
                            "            -moz-text-size-adjust:none;\n" +
                            "            -ms-text-size-adjust: none;\n" +
                            "            text-size-adjust: none;\n" +
                            "        }\n" +
                            "        div,ul,li,ol,dd,dl,dt,p,h1,h2,h3,h4,h5,h6,a,span,input,textarea,button,select,form{\n" +
                            "            -moz-box-sizing: border-box;\n" +
                            "            -webkit-box-sizing: border-box;\n" +
                            "            box-sizing: border-box;\n" +
                            "        }\n" +
                            "        .list-flex,.list-flex-top{display:-webkit-box; display:-webkit-flex; display:flex;}\n" +
                            "        .list-flex { -webkit-box-align:center; -webkit-align-items:center; align-items:center; }\n" +
                            "        .list-flex-top{-webkit-box-align:top; -webkit-align-items:top; align-items:top; }\n" +
                            "        .list-bd{-webkit-box-flex:1; -webkit-flex:1; flex:1; min-width:0; }\n" +
                            "\n" +
                            "        .p_text{padding: 20px; font-size: 15px; color: #333; line-height: 1.5; }\n" +
                            "        .p_text h3{font-size: 20px;text-align: center;margin: 10px 0 15px;}\n" +
                            "        .p_text>div{padding-bottom: 4px;}\n" +
                            "        .p_text>div>span{min-width: 20px;}\n" +
                            "        .p_text a{color: #43adc8;text-decoration: none;}\n" +
                            "    </style>\n" +
                            "</head>\n" +
                            "\n" +
                            "<body>\n" +
                            "<div class=\"max750\">\n" +
                            "    <section>\n" +
                            "        <div class=\"p_text\">\n" +
                            "            <h3>服务协议与隐私保护</h3>\n" +
                            "            <p>　　欢迎您使用健康助手！健康助手是示范软件工作室开发的一款医疗科普APP，我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请阅读<a href=\""+WebUrls.SERVICE_AGREEMENT_URL+"\">《健康助手服务协议》</a>和<a href=\""+WebUrls.PRIVACY_GUIDE_URL+"\">《健康助手隐私保护指引》</a>了解详细信息。</p>\n" +
                            "            <p>　　如您同意以上协议内容，请点击\"同意\"开始接受我们的服务。</p>\n" +
                            "            <br><br>\n" +
                            "        </div>\n" +
                            "    </section>\n" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>",
                    "text/html",
                    "utf-8",
                    null);
        }
    }
}
