package unnamed;

import cn.fenvatec.app.R;

/**
 * Shows why a video feature can not be used (the arguments "Title" and "Message").
 */
public class ShortVideoErrorFinalDialog extends CommonDialog {

    /**
     * Offers no option; the text comes from the Title and Message arguments.
     */
    @Override
    public boolean isOptionEnabled() {
        return false;
    }
}
