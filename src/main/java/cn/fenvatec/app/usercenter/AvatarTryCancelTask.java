package cn.fenvatec.app.usercenter;

import unnamed.AvatarTryDialog;

/**
 * Cancel action for the avatar trial dialog; it only dismisses. The holder argument is accepted
 * but not kept.
 */
public class AvatarTryCancelTask implements Runnable {

    private final AvatarTryDialog dialog;

    public AvatarTryCancelTask(UCHomeFragment.AvatarHolder holder, AvatarTryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
