package unnamed;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client a web fragment supplies (BaseWebFragment.createWebChromeClient); the fragment's
 * BridgeWebChromeClient hands it the WebView's callbacks. File choosers of every Android version
 * arrive at showFileChooser.
 */
public class ChromeClientBase extends WebChromeClient {

    /**
     * A page asks for files. webView and params are null, and acceptType and capture are set, when
     * the request comes from the old openFileChooser path. Returns whether the callback will be
     * answered; the default refuses.
     */
    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                   FileChooserParams params, String acceptType, String capture) {
        // A subclass that returns true must answer callback, with null when the user picks
        // nothing.
        return false;
    }
}
