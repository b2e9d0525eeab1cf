package unnamed;

import cn.fenvatec.app.R;

/**
 * Tells that the recording of a required answer is finished; closing it opens the review.
 */
public class WSAnswerRequiredRecordSuccessDialog extends CommonDialog {

    @Override
    public boolean isOptionEnabled() {
        // This turns off the option button, so only the dialog's other buttons remain.
        return false;
    }

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_record_done;
    }
}
