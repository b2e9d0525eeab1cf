package cn.fenvatec.app.dialog;

import cn.fenvatec.app.R;

import unnamed.CommonDialog;

/**
 * How to record a voice answer, shown before the first one.
 */
public class WSRecordGuideDialog extends CommonDialog {
    @Override
    public boolean isOptionEnabled() {
        // The guide offers no option beside its message.
        return false;
    }

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_record_guide;
    }
}
