/*
 * Job that takes a snapshot of CacheManager's pending items under its lock, empties the shared
 * list, then processes the snapshot after releasing the lock.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class PendingDeleteTask extends Tasks.Job {
  public final Context context;

  public PendingDeleteTask(Context context) {
    super();
    this.context = context;
  }

  @Override
  public void run() {
    ArrayList items;
    synchronized (CacheManager.getLock()) {
      items = new ArrayList<>(CacheManager.getPending());
      CacheManager.getPending().clear();
    }
    CacheManager.process(context, items);
  }
}
