package unnamed;

import cn.fenvatec.app.R;

/**
 * Shows the arguments "Title" and "Message" with an OK button.
 */
public class SimpleWithTitleShowDialog extends CommonDialog {

    /**
     * Always false for this dialog, which offers only the OK button.
     */
    @Override
    public boolean isOptionEnabled() {
        return false;
    }
}
