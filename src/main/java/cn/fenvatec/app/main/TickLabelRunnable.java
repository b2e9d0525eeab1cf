/*
 * Runs on the label's UI thread for each nonzero tick, showing the seconds left through the
 * get_code_changed format. If the count has already reached zero when it runs, it stops the
 * countdown itself and posts ResetLabelAfterTickRunnable.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class TickLabelRunnable implements Runnable {
    public final CountdownTask task;

    public TickLabelRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // CountdownTask decrements after posting, so the value read here can already be one lower
        // than the one that tick saw.
        if (task.fragment.countdownSeconds == 0) {
            task.fragment.counting = false;
            if (task.fragment.countdownTimer != null) {
                task.fragment.countdownTimer.cancel();
            }
            task.fragment.countdownTimer = null;
            task.label.post(new ResetLabelAfterTickRunnable(this));
        } else {
            task.label.setText(task.fragment.formatResString(R.string.get_code_changed, Integer.valueOf(task.fragment.countdownSeconds)));
        }
    }
}
