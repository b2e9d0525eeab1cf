/*
 * Runs on the button's thread when a countdown ends: it restores the get-code label and enables
 * the button only if a phone number has been entered.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.R;

public class TimerFinishRunnable implements Runnable {
    private final CountdownTask task;
    public TimerFinishRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.v.setText(R.string.get_code);
        task.v.setEnabled(UCChangePasswordFragment.getPhone(task.f).length() > 0);
    }
}
