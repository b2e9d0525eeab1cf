/*
 * Runs once per second on the fragment's Timer thread. While countdownSeconds is nonzero it posts
 * a TickLabelRunnable to the label. At zero it clears counting, cancels and drops the timer, and
 * posts a ResetLabelRunnable. Every run ends by decrementing the count.
 */
package cn.fenvatec.app.main;

import android.widget.TextView;

import java.util.TimerTask;

// CountdownTask : 倒计时任务
public class CountdownTask extends TimerTask {
    public final ForgetPasswordFragment fragment;
    public final TextView label;

    public CountdownTask(ForgetPasswordFragment fragment, TextView label) {
        this.fragment = fragment;
        this.label = label;
    }

    @Override
    public void run() {
        if (fragment.countdownSeconds == 0) {
            fragment.counting = false;
            if (fragment.countdownTimer != null) {
                fragment.countdownTimer.cancel();
            }
            fragment.countdownTimer = null;
            label.post(new ResetLabelRunnable(this));
        } else {
            label.post(new TickLabelRunnable(this));
        }
        fragment.countdownSeconds--;
    }
}
