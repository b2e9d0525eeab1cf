/*
 * Runs a one-shot job guarded by an atomic state, so it can start at most once and cannot start
 * after cancel. run() moves the state from not-started to started and calls doInBackground. On an
 * exception it sets the error state and calls onError. Otherwise it sets done and calls onSuccess,
 * then onComplete.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<T> implements Runnable {
    private static final int STATE_STARTED = 0x1;
    private static final int STATE_NOT_STARTED = 0x0;
    private static final int STATE_CANCELED = 0x2;
    private static final int STATE_DONE = 0x3;
    private static final int STATE_ERROR = 0x4;
    public final AtomicInteger state = new AtomicInteger(STATE_NOT_STARTED);

    public abstract T doInBackground() throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onError(Exception exception);

    public abstract void onCancelled();

    public abstract void onComplete(T result);


    public void cancel() {
        // Cancel only takes effect before run() begins, so onCancelled fires at most once and
        // never after the work has started.
        if (state.compareAndSet(STATE_NOT_STARTED, STATE_CANCELED)) {
            onCancelled();
        }
    }


    @Override
    public final void run() {
        // A task that is already started, cancelled or finished returns here, so a repeated or
        // late run() does nothing.
        if (!state.compareAndSet(STATE_NOT_STARTED, STATE_STARTED)) {
            return;
        }
        T result;
        try {
            result = doInBackground();
        } catch (Exception e) {
            state.set(STATE_ERROR);
            onError(e);
            return;
        }
        state.set(STATE_DONE);
        try {
            onSuccess(result);
        } finally {
            // The finally block makes onComplete run even if onSuccess throws, while the error
            // path above skips onComplete entirely.
            onComplete(result);
        }
    }
}
