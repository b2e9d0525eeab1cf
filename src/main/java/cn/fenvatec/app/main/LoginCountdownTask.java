/*
 * Runs on the Timer thread once per second. While countdownSeconds is non-zero it posts a
 * TickRunnable to the button. At zero it clears codeCounting, cancels and drops the timer, and
 * posts ExpireRunnable.
 */
package cn.fenvatec.app.main;

import android.widget.TextView;

import java.util.TimerTask;

// 获取验证码按钮的倒计时任务, 每秒执行一次
public class LoginCountdownTask extends TimerTask {
    public final LoginActivity activity;
    public final TextView view;

    public LoginCountdownTask(LoginActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (activity.countdownSeconds == 0) {
            activity.codeCounting = false;
            if (activity.countdownTimer != null) {
                activity.countdownTimer.cancel();
                activity.countdownTimer = null;
            }
            view.post(new ExpireRunnable(this));
        } else {
            view.post(new TickRunnable(this));
        }
        // The decrement follows the post on every run; for example the first run posts a tick
        // while the field is 120, then sets it to 119.
        activity.countdownSeconds--;
    }
}
