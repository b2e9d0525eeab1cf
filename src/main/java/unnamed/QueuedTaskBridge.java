/*
 * Task that runs the head of its owner's queue only when that head reports ready, removing it
 * first and keeping it as activeTask for cancel.
 */
package unnamed;

public class QueuedTaskBridge extends Tasks.Task {
  public Tasks.Task activeTask;
  public final TaskScheduler owner;

  public QueuedTaskBridge(TaskScheduler owner) {
    this.owner = owner;
  }

  @Override
  public void execute() {
    TaskScheduler.QueuedTask head = (TaskScheduler.QueuedTask) TaskScheduler.getQueue(this.owner).peek();
    if (head != null && head.isReady()) {
      // If remove fails, the earlier activeTask, if any, runs instead.
      if (TaskScheduler.getQueue(this.owner).remove(head)) {
        this.activeTask = head;
      }

      if (this.activeTask != null) {
        this.activeTask.execute();
      }
    }

  }

  @Override
  public void cancel() {
    if (this.activeTask != null) {
      this.activeTask.cancel();
    }

  }
}
