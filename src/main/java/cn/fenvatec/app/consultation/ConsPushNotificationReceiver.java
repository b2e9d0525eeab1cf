/*
 * Handles broadcasts whose data URI uses the "rong" scheme: it reads the pushId, pushContent and
 * extra query parameters, reports pushId to RongPushClient as a notification event and logs all
 * three.
 */
package cn.fenvatec.app.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.RongPushClient;

import unnamed.Logger2;

public class ConsPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // Intents with no data, or whose data uses any other scheme, are ignored.
        if (intent == null || intent.getData() == null
                || !intent.getData().getScheme().equals("rong")) {
            return;
        }
        Uri uri = intent.getData();
        String id = uri.getQueryParameter("pushId");
        String content = uri.getQueryParameter("pushContent");
        String extra = uri.getQueryParameter("extra");
        RongPushClient.recordNotificationEvent(id);
        Logger2.debug("ConsultationPushNotificationReceiver", "id:" + id + "; content:" + content + "; extra:" + extra);
    }
}
