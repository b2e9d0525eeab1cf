package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resource and permission look-ups that work on every API level (ContextCompat).
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * colorRes must be a colour resource id; the colour is resolved through the given context.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
