package unnamed;

import android.view.View;

import cn.fenvatec.app.result.RedPacketResult;

/**
 * The answer red packet earned: its amount and the month it is paid; the button opens the page to take the money.
 */
public class RedPacketDoneDialog extends RedPacketDialog {
    @Override
    protected void showTip(View view, RedPacketResult.RedPacketInfo info) {
        // A missing amount or month leaves its place empty. The button opens the target page when
        // there is one.
        show(this, view, "恭喜获得答题红包", "¥" + text(info.getPrizeAmount()) + "，预计" + text(info.getMonth()) + "月发放", null, "去领取", () -> openTarget(info));
    }
}
