// Stand-in for the io.rong push SDK, which no registry serves: the receiver base the app subclasses. It
// takes the stand-in's push broadcasts (ACTION_NOTIFICATION_ARRIVED / ACTION_NOTIFICATION_CLICKED) and
// calls onNotificationMessageArrived / onNotificationMessageClicked. When the app returns false, the
// stand-in shows the push itself (RongNotificationInterface) or, on a click, opens the app.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_ARRIVED = "io.rong.push.intent.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "io.rong.push.intent.action.NOTIFICATION_CLICKED";
    public static final String EXTRA_PUSH_TYPE = "io.rong.push.extra.PUSH_TYPE";
    public static final String EXTRA_MESSAGE = "io.rong.push.extra.MESSAGE";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null) return;
        PushType type;
        try {
            type = PushType.valueOf(intent.getStringExtra(EXTRA_PUSH_TYPE));
        } catch (RuntimeException e) {
            type = PushType.LOCAL;
        }
        if (ACTION_NOTIFICATION_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, type, message)) {
                RongNotificationInterface.sendNotification(context, message, type);
            }
        } else if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, type, message)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        }
    }

    /** @return true when the app showed the push itself */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** @return true when the app handled the tap itself */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                         PushNotificationMessage message);
}
