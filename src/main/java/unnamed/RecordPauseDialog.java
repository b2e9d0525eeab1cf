package unnamed;

import cn.fenvatec.app.R;

/**
 * Shown while a recording is paused: cancel goes on recording, confirm finishes it.
 */
public class RecordPauseDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        return R.string.dialog_text_a3_paused;
    }

    /**
     * Only the labels change here: cancel goes on recording, confirm finishes.
     */
    @Override
    public int getCancelText() {
        return R.string.dialog_text_b3_paused;
    }

    @Override
    public int getConfirmText() {
        return R.string.dialog_text_c2;
    }
}
