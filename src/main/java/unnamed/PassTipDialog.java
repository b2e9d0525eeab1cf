package unnamed;

import cn.fenvatec.app.R;

/**
 * 放弃（跳过）题目前的确认.
 */
public class PassTipDialog extends ConfirmTipDialog {
    public PassTipDialog() {
        // Button text and message come from the vr_pass_tip string resources.
        super(R.string.vr_pass_tip_ok, R.string.vr_pass_tip_message, true);
    }
}
