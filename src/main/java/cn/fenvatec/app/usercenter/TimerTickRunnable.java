/*
 * CountdownTask posts this to the get-code button each second. On the UI thread it reads the
 * counter again: if the counter is nonzero it shows the remaining seconds in the formatted label.
 * If it is zero, it stops the countdown itself, cancelling the timer, and posts
 * TimerTickFinishRunnable.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.R;

public class TimerTickRunnable implements Runnable {
    public final CountdownTask task;

    public TimerTickRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (UCChangePasswordFragment.getCountdownSeconds(task.f) == 0) {
            UCChangePasswordFragment.setCounting(task.f, false);
            if (UCChangePasswordFragment.getCountdownTimer(task.f) != null) {
                UCChangePasswordFragment.getCountdownTimer(task.f).cancel();
            }
            UCChangePasswordFragment.setCountdownTimer(task.f, null);
            task.v.post(new TimerTickFinishRunnable(this));
        } else {
            task.v.setText(task.f.formatResString(R.string.get_code_changed, UCChangePasswordFragment.getCountdownSeconds(task.f)));
        }
    }
}
