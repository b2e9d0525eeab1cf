/*
 * Posted by TickLabelRunnable when it sees a zero count; restores the get_code text and enables
 * the label only if a phone is entered.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class ResetLabelAfterTickRunnable implements Runnable {
    public final TickLabelRunnable tick;

    public ResetLabelAfterTickRunnable(TickLabelRunnable tick) {
        this.tick = tick;
    }

    @Override
    public void run() {
        tick.task.label.setText(R.string.get_code);
        tick.task.label.setEnabled(tick.task.fragment.phone.length() > 0);
    }
}
