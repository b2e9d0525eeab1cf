// Stand-in for the io.rong push SDK, which no registry serves: the notifications the stand-in shows for
// pushes the app leaves to it (a tap comes back to the app's receiver as ACTION_NOTIFICATION_CLICKED).
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;

import java.util.HashSet;
import java.util.Set;

public final class RongNotificationInterface {
    private static final String CHANNEL_ID = "im_push";
    private static final Set<Integer> shown = new HashSet<>();

    private RongNotificationInterface() {
    }

    public static synchronized void sendNotification(Context context, PushNotificationMessage message, PushType type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = (message.getConversationType() + "/" + message.getTargetId()).hashCode();
        PendingIntent click = PendingIntent.getBroadcast(context, id,
                RongPushClient.buildIntent(context, PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, type, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = !TextUtils.isEmpty(message.getPushTitle()) ? message.getPushTitle()
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message.getPushContent())
                .setContentIntent(click)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        shown.add(id);
    }

    /** Removes every notification the stand-in showed. */
    public static synchronized void removeAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (int id : shown) manager.cancel(id);
        }
        shown.clear();
    }
}
