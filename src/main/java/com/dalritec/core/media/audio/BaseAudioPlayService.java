package com.dalritec.core.media.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dalritec.core.media.AudioPlayService;
import com.dalritec.core.media.AudioPlayStateCallback;

import org.json.JSONObject;

/**
 * The service of the app's audio playback: it plays through AudioPlayer (its binder is the
 * AudioPlayService interface) and, while a sound plays, keeps the notification that the subclass
 * builds from each player state (the JSON of AudioPlayer's messages). A {@link NullNotification}
 * from buildNotification keeps the notification as it is.
 */
public abstract class BaseAudioPlayService extends Service {
    /**
     * One fixed id, so startForeground, later notify calls and stopForeground all act on the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 0x5A1;

    /** Returned by buildNotification for a state that does not change the notification. */
    public static class NullNotification extends Notification {
    }

    public abstract String getNotificationChannelId();

    public abstract Notification buildNotification(String body);

    public final RemoteCallbackList<AudioPlayStateCallback> callbacks = new RemoteCallbackList<>();
    public boolean foreground;

    /**
     * Every player state arrives on this one main-thread handler, so the broadcasts in
     * onPlayerState never overlap; beginBroadcast may not be nested.
     */
    public final Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AudioPlayer.MSG_PLAYER && msg.obj instanceof String) {
                onPlayerState((String) msg.obj);
            }
        }
    };

    public final AudioPlayService.AudioPlayServiceStub binder = new AudioPlayService.AudioPlayServiceStub() {
        @Override
        public void play(String url, int startTime) {
            // A start time of 0 or below plays from the beginning.
            if (startTime > 0) {
                AudioPlayer.getInstance().playFrom(url, startTime);
            } else {
                AudioPlayer.getInstance().play(url);
            }
        }

        @Override
        public void stop() {
            AudioPlayer.getInstance().stop();
        }

        @Override
        public void pause() {
            AudioPlayer.getInstance().pause();
        }

        @Override
        public void release() {
            AudioPlayer.getInstance().release();
        }

        @Override
        public void setDataSource(String url) {
            AudioPlayer.getInstance().play(url);
        }

        @Override
        public boolean isPlaying() {
            return AudioPlayer.getInstance().isPlaying();
        }

        @Override
        public boolean isPaused() {
            return AudioPlayer.getInstance().isPaused();
        }

        @Override
        public void registerCallback(AudioPlayStateCallback callback) {
            // Null callbacks are ignored on both register and unregister.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(AudioPlayStateCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android O. It is created once, at low importance and without
        // sound, so state updates do not ring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(getNotificationChannelId()) == null) {
                NotificationChannel channel = new NotificationChannel(getNotificationChannelId(),
                        getNotificationChannelId(), NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }
        }
        AudioPlayer.getInstance().addStateHandler(stateHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: once the system kills the service, it is not restarted, and playback state
        // is not restored.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * One state of the player: Started puts up the notification, Stoped, Completed and Errored take
     * it down; the callbacks hear every state.
     */
    public void onPlayerState(String body) {
        // Callbacks hear every state, end states included, before the notification is touched.
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onStateChanged(body);
            } catch (RemoteException ignored) {
            }
        }
        callbacks.finishBroadcast();

        // A body that does not parse leaves the type empty, so it goes on to buildNotification.
        String type = "";
        try {
            type = new JSONObject(body).optString("type");
        } catch (Exception ignored) {
        }
        // End states only take the notification down; buildNotification is never called for them.
        if ("Stoped".equals(type) || "Completed".equals(type) || "Errored".equals(type)) {
            if (foreground) {
                stopForeground(true);
                foreground = false;
            }
            return;
        }
        Notification notification = buildNotification(body);
        // Before the first real notification, this keeps the service in the background.
        if (notification == null || notification instanceof NullNotification) {
            return;
        }
        // The first notification makes the service foreground; later ones replace it under the
        // same id.
        if (!foreground) {
            startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The service stops hearing the player before the list is killed, so no state is broadcast
        // to a killed list.
        AudioPlayer.getInstance().removeStateHandler(stateHandler);
        callbacks.kill();
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }
}
