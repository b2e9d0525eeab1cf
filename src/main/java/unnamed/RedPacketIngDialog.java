package unnamed;

import android.view.View;

import cn.fenvatec.app.result.RedPacketResult;

/**
 * The answer red packet in progress: answers so far and how many more reach the next step; the button opens the activity page.
 */
public class RedPacketIngDialog extends RedPacketDialog {
    @Override
    protected void showTip(View view, RedPacketResult.RedPacketInfo info) {
        // Missing counts leave their places empty. The button opens the target page when there is
        // one.
        show(this, view, "答题红包进行中", "本月已回答" + text(info.getAnswerNum()) + "个问题，再回答" + text(info.getDiffAnswerNum()) + "个即可领取红包", null, "去看看", () -> openTarget(info));
    }
}
