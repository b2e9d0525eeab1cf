package unnamed;

import cn.fenvatec.app.R;

/**
 * Tells that a new recording of an answer was submitted; closing it goes on.
 */
public class AnswerRecordSuccessDialog extends CommonDialog {

    /**
     * No cancel button, so every closing reaches the dismiss listener.
     */
    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_record_success;
    }
}
