/*
 * Drives the get-code countdown once a second from a Timer thread. At zero it stops counting,
 * cancels the timer and posts a finish runnable to the button; otherwise it posts a tick runnable
 * that redraws the label.
 */
package cn.fenvatec.app.usercenter;

import android.widget.TextView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    final UCChangePasswordFragment f;
    final TextView v;

    public CountdownTask(UCChangePasswordFragment f, TextView tv) {
        this.f = f;
        this.v = tv;
    }

    @Override
    public void run() {
        if (UCChangePasswordFragment.getCountdownSeconds(f) == 0) {
            UCChangePasswordFragment.setCounting(f, false);
            if (UCChangePasswordFragment.getCountdownTimer(f) != null) {
                UCChangePasswordFragment.getCountdownTimer(f).cancel();
            }
            UCChangePasswordFragment.setCountdownTimer(f, null);
            v.post(new TimerFinishRunnable(this));
        } else {
            v.post(new TimerTickRunnable(this));
        }
        // Runs in both branches, so the counter ends at -1 after the final run.
        UCChangePasswordFragment.decrementCountdown(f);
    }
}
