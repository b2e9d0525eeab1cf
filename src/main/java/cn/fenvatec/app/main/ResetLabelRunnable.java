/*
 * Posted by CountdownTask at zero to run on the UI thread; restores the get_code text and enables
 * the label only for a non-empty phone.
 */
package cn.fenvatec.app.main;

import cn.fenvatec.app.R;

public class ResetLabelRunnable implements Runnable {
    public final CountdownTask task;

    public ResetLabelRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.label.setText(R.string.get_code);
        task.label.setEnabled(task.fragment.phone.length() > 0);
    }
}
