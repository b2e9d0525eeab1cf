/*
 * Reports whether the app's own package holds a given permission, by asking the PackageManager
 * with the context's package name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils2 {
    public static boolean hasPermission(Context context, String permission) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, packageName);
    }
}
