package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the looper it is given (the main looper), so the JS bridge runs page calls on the
 * UI thread rather than on the WebView's binder thread.
 */
public class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        // Messages posted here run one at a time, in order, on the given looper's thread.
        super(looper);
    }
}
