package unnamed;

import cn.fenvatec.app.R;

/**
 * Shown when the speech of a recording could not be recognized: cancel saves it and records again, confirm submits it as it is.
 */
public class VoiceRecogFailDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        // ws_str_34_ differs from ws_str_34, the message of VoiceRecogingDialog, by its trailing
        // underscore.
        return R.string.ws_str_34_;
    }

    @Override
    public int getCancelText() {
        return R.string.dialog_text_b5;
    }

    @Override
    public int getConfirmText() {
        return R.string.dialog_text_c2;
    }
}
