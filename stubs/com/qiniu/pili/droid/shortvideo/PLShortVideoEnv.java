// Stand-in for the short-video SDK, which no registry serves: one-time setup. The stand-in keeps
// the application context for default file locations.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLShortVideoEnv {
    private static volatile Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static Context context() {
        return appContext;
    }
}
