package cn.fenvatec.common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards an action against repeated taps: isFastClick(key) is true when the same key was clicked
 * less than a second ago.
 */
public final class ClickUtils {
    private static final long MIN_INTERVAL_MILLIS = 1000;
    private static final Map<String, Long> sLastClicks = new HashMap<>();

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClicks.get(key);
        // A blocked click leaves the time unchanged. Clicks every 600 ms from 0 pass at 0 and
        // 1200, and are blocked at 600 and 1800.
        if (last != null && now - last < MIN_INTERVAL_MILLIS) {
            return true;
        }
        sLastClicks.put(key, now);
        return false;
    }
}
