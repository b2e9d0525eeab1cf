package cn.fenvatec.app.consultation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseApplication;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongNotificationInterface;

import java.util.Locale;

import unnamed.Notifications;

public class ConsPushMessageReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Huawei and Xiaomi pushes are not turned into notifications here; false is returned for
        // them.
        if (pushType == PushType.HUAWEI || pushType == PushType.XIAOMI) return false;
        if (pushNotificationMessage == null) return false;
        String pushContent = pushNotificationMessage.getPushContent();
        if (TextUtils.isEmpty(pushContent)) return false;
        String pushData = pushNotificationMessage.getPushData();
        RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
        // For every type, the push content is used as both the ticker and the body, and the app
        // name is used as the title.
        if (conversationType == RongPushClient.ConversationType.PRIVATE) {
            // 单聊
            showImNotification(pushContent, context.getString(R.string.app_name), pushContent, pushNotificationMessage.getTargetId());
        } else if (conversationType == RongPushClient.ConversationType.SYSTEM) {
            // 系统消息
            showSysNotification(pushContent, context.getString(R.string.app_name), pushContent, pushNotificationMessage.getTargetId(), pushData);
        } else {
            showDefaultNotification(pushContent, context.getString(R.string.app_name), pushContent);
        }
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        if (pushNotificationMessage == null) return false;
        String targetId = pushNotificationMessage.getTargetId();
        if (TextUtils.isEmpty(targetId)) return false;
        String pushContent = pushNotificationMessage.getPushContent();
        if (TextUtils.isEmpty(pushContent)) return false;
        String pushData = pushNotificationMessage.getPushData();
        // Types other than private and system open nothing on click, but notifications are still
        // cleared and true is returned.
        RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
        if (conversationType == RongPushClient.ConversationType.PRIVATE) {
            // 单聊
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUri(targetId)));
            // A receiver's context is not an Activity, so Android requires NEW_TASK to start an
            // activity from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without a matching handler, startActivity would throw ActivityNotFoundException, so
            // the tap is dropped instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else if (conversationType == RongPushClient.ConversationType.SYSTEM) {
            // 系统消息
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSysUri(targetId, pushData)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
        RongNotificationInterface.removeAllNotification(context);
        return true;
    }

    public static String buildDefaultUri() {
        return "yl://app/push/default";
    }

    public static String buildImUri(String targetId) {
        // targetId is inserted as is, without URL encoding.
        return String.format(Locale.CHINESE,"yl://app/push/im?targetId=%s", targetId);
    }

    public static String buildSysUri(String targetId, String pushData) {
        return String.format(Locale.CHINESE,"yl://app/push/sys?targetId=%s&pushData=%s", targetId, pushData);
    }

    /**
     * Note the parameter mapping: text becomes the ticker, bigText becomes the title, and ticker
     * becomes the body text.
     */
    public static void showSysNotification(String text, String bigText, String ticker, String targetId, String pushData) {
        final Context ctx = BaseApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSysUri(targetId, pushData)));
        // 2201 is used as both the PendingIntent request code and the notification id. Cancelling
        // and then notifying on the same id means at most one system-message notification is shown
        // at a time; the other builders do the same with 1201 and 1101.
        final int notificationRequestCode = 2201;
        PendingIntent operation = PendingIntent.getActivity(ctx, notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notifications.Builder builder;
        // The two-argument builder, given "FenvaTec", is used only on Android O and above; older
        // versions use the context-only builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notifications.Builder(ctx, "FenvaTec");
        } else {
            builder = new Notifications.Builder(ctx);
        }
        builder
                .setTicker(text)
                .setSubText(null)
                .setContentTitle(bigText)
                .setContentText(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(operation)
                .setAutoCancel(true);

        // If the notification service is unavailable, nothing is shown and no error is raised.
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationRequestCode);
            manager.notify(notificationRequestCode, builder.build());
        }
    }

    public static void showImNotification(String text, String bigText, String ticker, String targetId) {
        final Context ctx = BaseApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUri(targetId)));
        final int notificationRequestCode = 1201;
        PendingIntent operation = PendingIntent.getActivity(ctx, notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notifications.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notifications.Builder(ctx, "FenvaTec");
        } else {
            builder = new Notifications.Builder(ctx);
        }
        builder
                .setTicker(text)
                .setSubText(null)
                .setContentTitle(bigText)
                .setContentText(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(operation)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationRequestCode);
            manager.notify(notificationRequestCode, builder.build());
        }
    }

    public static void showDefaultNotification(String text, String bigText, String ticker) {
        final Context ctx = BaseApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildDefaultUri()));
        final int notificationRequestCode = 1101;
        PendingIntent operation = PendingIntent.getActivity(ctx, notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notifications.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notifications.Builder(ctx, "FenvaTec");
        } else {
            builder = new Notifications.Builder(ctx);
        }
        builder
                .setTicker(text)
                .setSubText(null)
                .setContentTitle(bigText)
                .setContentText(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(operation)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationRequestCode);
            manager.notify(notificationRequestCode, builder.build());
        }
    }
}
