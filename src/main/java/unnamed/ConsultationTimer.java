package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The countdown clock of the lists and screens: while it has listeners it tells each of them once
 * a second, on the main thread.
 */
public final class ConsultationTimer {
    private static final long INTERVAL_MILLIS = 1000;
    private static final ConsultationTimer INSTANCE = new ConsultationTimer();

    private final List<ConsultationTimerListener> mListeners = new CopyOnWriteArrayList<>();
    /** Holds only the next tick (a posted runnable's message has what 0). */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mListeners.isEmpty()) {
                return;
            }
            mHandler.postDelayed(this, INTERVAL_MILLIS);
            for (ConsultationTimerListener l : mListeners) {
                l.onTick();
            }
        }
    };

    private ConsultationTimer() {
    }

    public static ConsultationTimer getInstance() {
        return INSTANCE;
    }

    public void addListener(ConsultationTimerListener l) {
        if (l == null || mListeners.contains(l)) {
            return;
        }
        mListeners.add(l);
        // The queue says whether the clock goes (it may have been emptied, as between tests).
        if (!mHandler.hasMessages(0)) {
            mHandler.postDelayed(mTick, INTERVAL_MILLIS);
        }
    }

    public void removeListener(ConsultationTimerListener l) {
        mListeners.remove(l);
        if (mListeners.isEmpty()) {
            mHandler.removeCallbacks(mTick);
        }
    }
}
