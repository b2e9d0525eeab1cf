package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * The WebViewClient a web fragment supplies (BaseWebFragment.createWebViewClient): a link the page
 * opens comes to overrideUrlLoading with its request headers (none on old Android versions).
 */
public class WebClientBase extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebViews call this overload, and its headers are passed on.
        return overrideUrlLoading(view, request.getUrl().toString(), request.getRequestHeaders());
    }

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older WebViews call only this overload, so overrideUrlLoading must accept null headers.
        return overrideUrlLoading(view, url, null);
    }

    /**
     * Returns true when the link was handled here; false lets the WebView load it.
     */
    public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
        // By default nothing is handled and every link loads in the WebView.
        return false;
    }
}
