package unnamed;

import cn.fenvatec.app.R;

/**
 * Asked before an answer whose text is mostly repeated characters is submitted: confirm goes on.
 */
public class AnswerCommitConfirmDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_content_check;
    }

    /**
     * Replaces only the confirm word; the cancel button keeps CommonDialog's default.
     */
    @Override
    public int getConfirmText() {
        return R.string.dialog_text_c2;
    }
}
