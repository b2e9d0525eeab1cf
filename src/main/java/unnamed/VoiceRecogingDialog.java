package unnamed;

import cn.fenvatec.app.R;

/**
 * Shown while the speech of a recording is still being recognized; the screen dismisses it when the result is in, cancel gives up waiting.
 */
public class VoiceRecogingDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        return R.string.ws_str_34;
    }

    @Override
    public boolean isConfirmEnabled() {
        // There is no confirm action while waiting, so the user can only cancel or wait.
        return false;
    }
}
