package unnamed;

import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.app.result.RedPacketResult;

/**
 * The answer red-packet activity, before the doctor has earned one: its tip and how many doctors were paid.
 */
public class RedPacketNoneDialog extends RedPacketDialog {
    @Override
    protected void showTip(View view, RedPacketResult.RedPacketInfo info) {
        // The server's tip takes precedence; only when it is empty is the count of paid doctors
        // shown. The button has no action.
        show(this, view, "答题领红包", TextUtils.isEmpty(info.getRedPacketTip()) ? "已有" + text(info.getReachedDoctors()) + "位医生领取了答题红包" : info.getRedPacketTip(), null, "知道了", null);
    }
}
