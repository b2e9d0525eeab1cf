package unnamed;

import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.common.SimpleWebFragment;

/**
 * The answer red-packet tips: each shows the red packet's info (an empty one when none was set).
 */
public abstract class RedPacketDialog extends UcTipDialog {
    public RedPacketResult.RedPacketInfo info;

    public void setRedPacketInfo(RedPacketResult.RedPacketInfo info) {
        this.info = info;
    }

    /**
     * A missing field prints as nothing rather than as "null" inside the text.
     */
    public final String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    protected void showTip(View view) {
        // Without info an empty RedPacketInfo is passed, so subclasses need no null check.
        showTip(view, this.info == null ? new RedPacketResult.RedPacketInfo() : this.info);
    }

    protected abstract void showTip(View view, RedPacketResult.RedPacketInfo info);

    /** Opens the info's target page, when it has one. */
    protected final void openTarget(RedPacketResult.RedPacketInfo info) {
        String url = info.getTargetUrl();
        // Does nothing when there is no URL or when the dialog has no activity.
        if (!TextUtils.isEmpty(url) && getBaseActivity() != null) {
            SimpleWebFragment.launchWebPage(getBaseActivity(), url);
        }
    }
}
