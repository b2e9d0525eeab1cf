package unnamed;

import cn.fenvatec.app.R;

/**
 * 退出录制确认：已录的内容会丢失.
 */
public class ExitConfirmDialog extends ConfirmTipDialog {
    /**
     * Passes true as the third flag, where HeadsetTipDialog passes false.
     */
    public ExitConfirmDialog() {
        super(R.string.vr_exit_confirm_ok, R.string.vr_exit_confirm_message, true);
    }
}
