/*
 * Posted to the get-code button when the countdown reaches zero, it restores the button's label
 * and enables it only if a mobile number is entered.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class ExpireRunnable implements Runnable {
    public final LoginCountdownTask task;

    public ExpireRunnable(LoginCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.setText(R.string.get_code);
        task.view.setEnabled(task.activity.mobile.length() > 0);
    }
}
