/*
 * Creates the app's default notification channel once, on Android 8.0 and later.
 * createDefaultChannel hands the work to TaskRunner, skips it when ChannelPrefs reports it done,
 * and otherwise records the outcome of createChannel there. createChannel makes the system call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.R;

public class NotificationChannelHelper {
    public void createDefaultChannel(final Context context) {
        // Notification channels arrived in API 26, so older versions need none.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                if (ChannelPrefs.isChannelCreated(context)) {
                    return;
                }

                String channelName = context.getString(R.string.system_default_channel);
                // Falls back to a fixed English name when the resource string is empty.
                if (TextUtils.isEmpty(channelName)) {
                    channelName = "System Default Channel";
                }
                // Goes through the static createChannelFrom, which only forwards to createChannel.
                boolean isChannelCreated = createChannelFrom(NotificationChannelHelper.this, context, "Heytap PUSH", channelName, NotificationManager.IMPORTANCE_DEFAULT);
                ChannelPrefs.setChannelCreated(context, isChannelCreated);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final boolean createChannel(Context context, String channelId, String channelName, int importance) {
        // A false result means nothing was created, because there was either no context or no
        // NotificationManager service.
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(notificationChannel);
        return true;
    }

    public static boolean createChannelFrom(NotificationChannelHelper helper, Context context, String channelId, String channelName, int importance) {
        return helper.createChannel(context, channelId, channelName, importance);
    }
}
