package unnamed;

import cn.fenvatec.app.R;

/**
 * Asks a doctor without qualification authentication to complete it; confirm opens it.
 */
public class DoctorQualificationAuthDialog extends CommonDialog {

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_qualification;
    }
}
