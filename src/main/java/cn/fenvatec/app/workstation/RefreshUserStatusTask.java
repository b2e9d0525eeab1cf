/*
 * Runnable that keeps the given fragment and, when run, passes it to SP.getInstance().openHelp;
 * onMediaVideoClick in WSHomeFragment sets it as a dialog's confirm action.
 */
package cn.fenvatec.app.workstation;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.ui.BaseSimpleFragment;

public class RefreshUserStatusTask implements Runnable {
    public final BaseSimpleFragment fragment;

    public RefreshUserStatusTask(WSHomeFragment.MenuHolder holder, BaseSimpleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SP.getInstance().openHelp(fragment);
    }
}
