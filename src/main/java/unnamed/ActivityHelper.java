package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up of screens with input fields: the content resizes above the keyboard, which stays
 * hidden until a field is touched.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void setup(Activity activity) {
        // Both flags go in one call, because setSoftInputMode replaces the whole mode rather than
        // adding to it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
