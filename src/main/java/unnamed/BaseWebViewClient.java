package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Common base for web view clients of a screen. Web links load in the WebView; a link of another
 * scheme (tel:, mailto:, an app's scheme) is handed to the system from the screen's activity.
 */
public abstract class BaseWebViewClient extends WebClientBase {
    public SoftReference<Activity> activityRef;

    public BaseWebViewClient(Activity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public boolean overrideUrlLoading(WebView view, String url, Map<String, String> headers) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app takes the link; the page stays
            }
        }
        return true;
    }
}
