/*
 * Reports a web page's scaled content height to a registered listener, taking the height both from
 * page load and from the Chrome-ready callback. Each report goes to the listener at once, even
 * when the height is zero. A non-positive height also starts polling on a main-thread Handler, up
 * to ten checks 100 ms apart, until a positive height is found and reported. The Handler is
 * created in onContentViewCreated, so polling does nothing before then.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;

public abstract class AutoHeightWebFragment extends SimpleWebFragment {

    public interface WebFinishedListener {
        void onFinished(String url, float height);
    }

    public WebFinishedListener webFinishedListener;
    /**
     * Retries left in the current poll; onHeightChanged sets it back to 10, so each new report
     * restarts the full budget of about one second.
     */
    public int retryCount = 10;
    public Handler handler;

    @Override
    public void onPageLoaded(String url, float contentHeight) {
        super.onPageLoaded(url, contentHeight);
        onHeightChanged(url, contentHeight);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onWebChromeReady() {
        super.onWebChromeReady();
        WebView webView = getWebView();
        // Falls back to an empty URL when no WebView exists yet; the height is still read and
        // reported.
        String url = webView == null ? "" : webView.getOriginalUrl();
        float contentHeight = getScaledContentHeight();
        onHeightChanged(url, contentHeight);
    }

    public final void notifyFinished(String url, float height) {
        if (webFinishedListener != null) {
            webFinishedListener.onFinished(url, height);
        }
    }

    // Re-checks the content height every 100 ms until it is known or the retries run out.
    public final void pollHeight(final String url) {
        if (handler == null) return;
        if (retryCount <= 0) return;
        float contentHeight = getScaledContentHeight();
        if (contentHeight > 0) {
            notifyFinished(url, contentHeight);
        } else {
            --retryCount;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollHeight(url);
                }
            }, 100);
        }
    }

    public final void onHeightChanged(String url, float height) {
        notifyFinished(url, height);
        if (height <= 0) {
            retryCount = 10;
            pollHeight(url);
        }
    }

    public void setOnWebFinishedListener(WebFinishedListener listener) {
        webFinishedListener = listener;
    }
}
