/*
 * Performs the same end-of-countdown reset as TimerFinishRunnable, restoring the get-code label
 * and enabling the button only for a non-empty phone. TimerTickRunnable posts it when it finds the
 * count at zero.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.R;

public class TimerTickFinishRunnable implements Runnable {
    private final TimerTickRunnable timerTickRunnable;

    public TimerTickFinishRunnable(TimerTickRunnable timerTickRunnable) {
        this.timerTickRunnable = timerTickRunnable;
    }

    @Override
    public void run() {
        timerTickRunnable.task.v.setText(R.string.get_code);
        timerTickRunnable.task.v.setEnabled(UCChangePasswordFragment.getPhone(timerTickRunnable.task.f).length() > 0);
    }
}
