/*
 * Abstract WebClientBase subclass whose constructor takes an Activity but stores nothing.
 */
package unnamed;

import android.app.Activity;

public abstract class BaseWebViewClient extends WebClientBase {
    public BaseWebViewClient(Activity activity) {
    }
}
