/*
 * Runnable handed to the try-tip dialog as its cancel action; running it only dismisses that
 * dialog.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.dialog.UCUserStatusTryTipDialog;

public class AvatarTryCancelTask implements Runnable {

    private final UCUserStatusTryTipDialog dialog;

    public AvatarTryCancelTask(UCHomeFragment.AvatarHolder holder, UCUserStatusTryTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
