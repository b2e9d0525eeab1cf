package unnamed;

import cn.fenvatec.app.R;

/**
 * Tells that self-media videos are not open for the account; confirm checks the status again.
 */
public class MediaVideoSimpleCenterDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        // Only the message is set here. The buttons and what they do come from CommonDialog.
        return R.string.ans_dlg_media_video;
    }
}
