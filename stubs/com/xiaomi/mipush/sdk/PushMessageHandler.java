/*
 * Stand-in for the push SDK (com.xiaomi.mipush.sdk), which no registry serves. The real handler
 * processes intents from the maker's push service; no such service exists here (no outside host
 * is called), so b only logs the intent it was given.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushMessageHandler {

    private static final String TAG = "PushMessageHandler";

    public static void b(Context context, Intent intent) {
        Log.i(TAG, "push intent not handled, no push service: " + intent);
    }
}
