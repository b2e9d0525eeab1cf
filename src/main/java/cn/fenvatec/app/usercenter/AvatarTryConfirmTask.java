/*
 * Runnable handed to the try-tip dialog as its go-to action. When run, it looks up the holder's
 * hosting fragment and, only if one exists, dismisses the dialog and opens the auth web page from
 * that fragment.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.BaseSimpleFragment;

import cn.fenvatec.app.dialog.UCUserStatusTryTipDialog;
import unnamed.WebUrls;

public class AvatarTryConfirmTask implements Runnable {

    private final UCHomeFragment.AvatarHolder holder;
    private final UCUserStatusTryTipDialog dialog;

    public AvatarTryConfirmTask(UCHomeFragment.AvatarHolder holder, UCUserStatusTryTipDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        BaseSimpleFragment f = holder.getFragment();
        if (f!=null) {
            dialog.dismiss();
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageFrom(f, WebUrls.AUTH_URL);
        }
    }
}
