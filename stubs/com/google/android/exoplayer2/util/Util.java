// Stand-in for the media player library's utility class, which no registry serves here: only the
// platform version the project's code reads.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {
    /** The SDK version of the platform the app runs on. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
