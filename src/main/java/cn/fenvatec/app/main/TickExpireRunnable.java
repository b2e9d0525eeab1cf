/*
 * Posted by TickRunnable when it finds the countdown at zero; it restores the get-code label and
 * enables the button only if a mobile number is entered.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class TickExpireRunnable implements Runnable {
    public final TickRunnable tick;

    public TickExpireRunnable(TickRunnable tick) {
        this.tick = tick;
    }

    @Override
    public void run() {
        tick.task.view.setText(R.string.get_code);
        tick.task.view.setEnabled(tick.task.activity.mobile.length() > 0);
    }
}
