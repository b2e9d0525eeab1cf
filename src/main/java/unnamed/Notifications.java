package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * The app's notification builder: NotificationCompat.Builder, with or without a channel.
 */
public final class Notifications {
    private Notifications() {
    }

    public static class Builder extends NotificationCompat.Builder {
        /**
         * The builder without a channel is deprecated. On Android 8 and later, a notification
         * needs a channel to be shown.
         */
        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
