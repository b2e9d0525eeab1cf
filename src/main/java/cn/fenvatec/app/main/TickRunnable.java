/*
 * Runs on the button's thread for each tick and shows get_code_changed formatted with
 * countdownSeconds as it is when this runs.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class TickRunnable implements Runnable {
    public final LoginCountdownTask task;

    public TickRunnable(LoginCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If the task has already brought the count to zero, this ends the countdown the same way
        // LoginCountdownTask does and posts TickExpireRunnable.
        if (task.activity.countdownSeconds == 0) {
            task.activity.codeCounting = false;
            if (task.activity.countdownTimer != null) {
                task.activity.countdownTimer.cancel();
                task.activity.countdownTimer = null;
            }
            task.view.post(new TickExpireRunnable(TickRunnable.this));
        } else {
            task.view.setText(task.activity.getString(R.string.get_code_changed, task.activity.countdownSeconds));
        }
    }
}
