// Stand-in for the io.rong push SDK, which no registry serves. It keeps the push configuration and the
// notification events the app records, and delivers pushes on this machine:
// deliverNotification(context, message) is the entry for the stand-in backend (or a test) — it sends the
// push to the app's PushMessageReceiver subclass (declared in the manifest with the actions below).
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.List;

public class RongPushClient {
    public enum ConversationType {
        NONE("none"),
        PRIVATE("private"),
        DISCUSSION("discussion"),
        GROUP("group"),
        CHATROOM("chatroom"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static ConversationType fromName(String name) {
            if (name != null) {
                for (ConversationType t : values()) {
                    if (t.name.equalsIgnoreCase(name)) return t;
                }
            }
            return NONE;
        }
    }

    private static PushConfig pushConfig;
    private static final List<String> recordedEvents = new ArrayList<>();

    private RongPushClient() {
    }

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }

    /** Records that the notification of this push id was opened. */
    public static synchronized void recordNotificationEvent(String pushId) {
        if (pushId != null) recordedEvents.add(pushId);
    }

    public static synchronized List<String> getRecordedNotificationEvents() {
        return new ArrayList<>(recordedEvents);
    }

    /** A push arrives through the stand-in's LOCAL channel: broadcast to the app's push receiver. */
    public static void deliverNotification(Context context, PushNotificationMessage message) {
        deliver(context, PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, PushType.LOCAL, message);
    }

    /** The notification of a push was tapped: broadcast to the app's push receiver. */
    public static void deliverNotificationClick(Context context, PushNotificationMessage message) {
        deliver(context, PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, PushType.LOCAL, message);
    }

    static void deliver(Context context, String action, PushType type, PushNotificationMessage message) {
        context.sendBroadcast(buildIntent(context, action, type, message));
    }

    public static Intent buildIntent(Context context, String action, PushType type, PushNotificationMessage message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, (type == null ? PushType.LOCAL : type).name());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        return intent;
    }
}
