package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs (file writes, audio processing) off the main thread.
 */
public final class BackgroundExecutor {
    /**
     * Cached pool: a new thread is made when none is free, so jobs never queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BackgroundExecutor");
        // Daemon threads do not keep the process alive.
        t.setDaemon(true);
        return t;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
