package unnamed;

import cn.fenvatec.app.R;

/**
 * Tells that an answer was submitted (the argument "Tip" is the server's message); closing it goes on.
 */
public class AnswerCommitSuccessDialog extends CommonDialog {

    /**
     * One OK button only, so any closing reaches the dismiss listener, which carries the flow on.
     */
    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_commit_success;
    }
}
