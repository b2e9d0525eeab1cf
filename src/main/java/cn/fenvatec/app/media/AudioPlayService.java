/*
 * Turns a JSON message string into the notification for the base audio service. buildNotification
 * parses the body and returns the shared placeholder for the "Playing" type. For any other type it
 * builds a notification on the "FenvaTec.Silent" channel, using the URL-decoded "data" field as
 * its text; tapping it sends a broadcast.
 */
package cn.fenvatec.app.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import cn.fenvatec.app.R;

import com.dalritec.core.media.audio.BaseAudioPlayService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

public final class AudioPlayService extends BaseAudioPlayService {
    /**
     * The same instance is returned for every "Playing" message rather than a new notification.
     */
    public NullNotification placeholderNotification = new NullNotification();

    @Override
    public String getNotificationChannelId() {
        return getChannelId();
    }

    @Override
    public Notification buildNotification(String body) {
        JSONObject object;
        try {
            object = new JSONObject(body);
        } catch (JSONException e) {
            object = new JSONObject();
        }
        String type = object.optString("type");
        if ("Playing".equals(type)) {
            return placeholderNotification;
        }
        String data = getString(R.string.app_name);
        try {
            // For example, {"data":"Hello%20World"} gives the text "Hello World", and a missing
            // data field yields the app name.
            data = URLDecoder.decode(object.optString("data", getString(R.string.app_name)), "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        Intent intent = new Intent("cn.fenvatec.app.Click_Play_Notification");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
        // PendingIntent for this action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder;
        // Android O and later need a channel id, and the builder without one serves older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, getChannelId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(null)
                .setSound(null)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.app_name))
                .setContentText(data)
                .setContentIntent(pendingIntent);

        return builder.build();
    }

    public final String getChannelId() {
        return "FenvaTec.Silent";
    }
}
