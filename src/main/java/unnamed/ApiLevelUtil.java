/*
 * Tells whether the device runs Android API level Honeycomb or later.
 */
package unnamed;

import android.os.Build;

public class ApiLevelUtil {
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
