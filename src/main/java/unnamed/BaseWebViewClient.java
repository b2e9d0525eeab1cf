package unnamed;

import android.webkit.WebViewClient;

/**
 * Common base for web view clients; it adds nothing, so the platform defaults apply.
 */
public abstract class BaseWebViewClient extends WebViewClient {
}
