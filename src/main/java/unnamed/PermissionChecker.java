package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions before an action: true when some of them are not granted yet (they
 * are then requested, and the action waits for the result); false when all are granted or none
 * are asked for (null).
 */
public final class PermissionChecker {
    /**
     * The permission result arrives with this code in the activity's onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 0x5043;

    private PermissionChecker() {
    }

    public static boolean check(Activity activity, String[] permissions) {
        // Null or empty input counts as nothing to ask for, so the answer is false.
        if (activity == null || permissions == null || permissions.length == 0) {
            return false;
        }
        // Only the permissions not yet granted are requested, so the prompt never asks again for
        // granted ones.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // The request runs asynchronously; true means the caller should wait for the result.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }
}
