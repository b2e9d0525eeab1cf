package unnamed;

import cn.fenvatec.app.R;

/**
 * Asks whether to submit a voice answer with its text.
 */
public class VoiceTextCommitConfirmDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_commit_confirm;
    }

    @Override
    public int getConfirmText() {
        return R.string.dialog_text_c2;
    }
}
