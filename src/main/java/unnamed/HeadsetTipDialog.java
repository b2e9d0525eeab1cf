package unnamed;

import cn.fenvatec.app.R;

/**
 * 录制前提示戴上耳机，确认后开始.
 */
public class HeadsetTipDialog extends ConfirmTipDialog {
    public HeadsetTipDialog() {
        // Same dialog type as the exit confirmation, with the third flag false.
        super(R.string.video_record_str_32, R.string.vr_headset_tip_message, false);
    }
}
