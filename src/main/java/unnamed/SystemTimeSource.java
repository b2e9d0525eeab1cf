package unnamed;

import com.facebook.common.time.Clock;

/**
 * A clock using wall-clock time, which moves if the system clock is changed.
 */
public class SystemTimeSource implements Clock {

    public static final SystemTimeSource INSTANCE = new SystemTimeSource();

    public static SystemTimeSource getInstance() {
        return INSTANCE;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
