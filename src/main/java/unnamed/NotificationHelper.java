package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The state of the app's notifications on this device.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    /** Whether the user lets the app show notifications. */
    public static boolean isNotificationEnabled(Context context) {
        // This reads the app-wide switch. A single channel turned off on its own does not make it
        // false.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
