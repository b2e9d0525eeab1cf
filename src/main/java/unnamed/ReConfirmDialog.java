package unnamed;

import cn.fenvatec.app.R;

/**
 * 重新录制确认：当前录制的内容会被清除.
 */
public class ReConfirmDialog extends ConfirmTipDialog {
    /**
     * Fixed confirm text and message; nothing is passed in.
     */
    public ReConfirmDialog() {
        super(R.string.vr_re_confirm_ok, R.string.vr_re_confirm_message, true);
    }
}
