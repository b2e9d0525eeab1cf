/*
 * Deferred confirm action for the tip dialog: when run, opens the checked record through the
 * callback's holder.
 */
package unnamed;

public class RecordCheckedRunnable implements Runnable {

    public final RecordCheckCallback callback;

    public RecordCheckedRunnable(RecordCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        this.callback.holder.openRecord(this.callback.record.getId(),
                this.callback.record.getTitle(),
                this.callback.record.getScript_status());


    }
}
