/*
 * Makes threads that set their own Android thread priority before running the task.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
  public final int priority;

  public PriorityThreadFactory(int priority) {
    this.priority = priority;
  }

  public static int getPriority(PriorityThreadFactory factory) {
    return factory.priority;
  }

  @Override
  public Thread newThread(final Runnable runnable) {
    Runnable wrapperRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          // Process.setThreadPriority acts on the calling thread, so it runs inside the new
          // thread. Any failure is ignored and the task still runs.
          Process.setThreadPriority(priority);
        } catch (Throwable ignored) {
        }

        runnable.run();
      }
    };
    return new Thread(wrapperRunnable);
  }
}
