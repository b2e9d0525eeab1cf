/*
 * A Runnable that keeps a context and an intent and passes both to PushMessageHandler.b when it
 * runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushMessageHandler;

public final class PushMessageTask implements Runnable {
    public final Context context;
    public final Intent intent;

    public PushMessageTask(Context context2, Intent intent2) {
        this.context = context2;
        this.intent = intent2;
    }

    @Override
    public final void run() {
        PushMessageHandler.b(this.context, this.intent);
    }
}
