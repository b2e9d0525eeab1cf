/*
 * Keeps a per-day counter in SharedPrefs under "iKey" as "yyyyMMdd|count", which addDailyCount
 * updates, isLimitReached checks against dailyLimit and getMaxCount merges with the chained rule.
 * When a1.F returns 1, nothing is counted, the check returns true and the cap is unbounded.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class DailyLimitRule extends ThrottleRule {
    public Context context;
    public int dailyLimit;
    public boolean enabled;
    public int maxCount;

    public DailyLimitRule(Context context, boolean enabled, int maxCount, int dailyLimit) {
        this.context = context;
        this.enabled = enabled;
        this.maxCount = maxCount;
        this.dailyLimit = dailyLimit;
    }

    @Override
    public void addDailyCount(int i) {
        if (com.amap.api.mapcore.util.a1.F(this.context) == 1) {
            return;
        }
        String today = com.amap.api.mapcore.util.f1.c(System.currentTimeMillis(), "yyyyMMdd");
        String stored = SharedPrefs.getString(this.context, "iKey");
        if (!TextUtils.isEmpty(stored)) {
            // stored value has the form "yyyyMMdd|count"
            String[] split = stored.split("\\|");
            if (split != null && split.length >= 2) {
                if (today.equals(split[0])) {
                    // Only an entry from today is added to: a stored count of 3 with i = 2 saves
                    // today|5, while an older day saves today|2.
                    i += Integer.parseInt(split[1]);
                }
            } else {
                SharedPrefs.remove(this.context, "iKey");
            }
        }
        SharedPrefs.putString(this.context, "iKey", today + "|" + i);
    }

    @Override
    public boolean isLimitReached() {
        if (com.amap.api.mapcore.util.a1.F(this.context) == 1) {
            return true;
        }
        if (!this.enabled) {
            return false;
        }
        String stored = SharedPrefs.getString(this.context, "iKey");
        if (TextUtils.isEmpty(stored)) {
            return true;
        }
        String[] split = stored.split("\\|");
        if (split != null && split.length >= 2) {
            String day = split[0];
            // True when the entry is from another day or its count is still below dailyLimit, and
            // false only for today's count at or above it.
            return !com.amap.api.mapcore.util.f1.c(System.currentTimeMillis(), "yyyyMMdd").equals(day) || Integer.parseInt(split[1]) < this.dailyLimit;
        }
        SharedPrefs.remove(this.context, "iKey");
        return true;
    }

    @Override
    public int getMaxCount() {
        // A maxCount of zero or less means no cap; with a chained rule the larger cap wins, so 5
        // and 8 give 8.
        int i = (com.amap.api.mapcore.util.a1.F(this.context) == 1 || this.maxCount <= 0) ? Integer.MAX_VALUE : this.maxCount;
        ThrottleRule throttleRule = this.next;
        if (throttleRule != null) {
            i = Math.max(i, throttleRule.getMaxCount());
        }
        return i;
    }
}
