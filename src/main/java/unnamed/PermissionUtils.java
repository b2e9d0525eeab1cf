/*
 * Reads permission state through the context that a PermissionRequest supplies. The check calls
 * also ask for the missing permission through that same request. Their result always reflects the
 * state before asking, so false does not say whether the user will grant it.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks: hasPermission and the is...Granted checks only read the state; check and the
 * check... calls also ask for what is missing and return whether it was already granted.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Every listed permission must be granted. An empty list returns true, and checking stops at
     * the first denied permission.
     */
    public static boolean isGranted(PermissionRequest request, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(request.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkAndRequest(PermissionRequest request, String... permissions) {
        if (isGranted(request, permissions)) {
            return true;
        }
        // Asks again for the whole list, including any entries that are already granted.
        request.request(permissions);
        return false;
    }

    /** External storage: read only. */
    public static boolean hasPermission(PermissionRequest request) {
        // Storage state is judged only by WRITE_EXTERNAL_STORAGE.
        return isGranted(request, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** External storage: asked for when missing. */
    public static boolean check(PermissionRequest request) {
        return checkAndRequest(request, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isCameraGranted(PermissionRequest request) {
        return isGranted(request, Manifest.permission.CAMERA);
    }

    public static boolean checkCamera(PermissionRequest request) {
        return checkAndRequest(request, Manifest.permission.CAMERA);
    }

    public static boolean checkRecordAudio(PermissionRequest request) {
        return checkAndRequest(request, Manifest.permission.RECORD_AUDIO);
    }
}
