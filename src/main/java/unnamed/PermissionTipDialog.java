package unnamed;

import cn.fenvatec.app.R;

/**
 * Explains, before the first recording, that answering by voice uses the microphone.
 */
public class PermissionTipDialog extends CommonDialog {

    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    /**
     * The dialog's message: the fixed microphone tip string.
     */
    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_permission_tip;
    }
}
