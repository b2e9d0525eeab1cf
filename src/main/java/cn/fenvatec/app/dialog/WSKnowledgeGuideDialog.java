package cn.fenvatec.app.dialog;

import cn.fenvatec.app.R;

import unnamed.CommonDialog;

/**
 * How to record a health talk, shown before the first one.
 */
public class WSKnowledgeGuideDialog extends CommonDialog {
    @Override
    public boolean isOptionEnabled() {
        // The guide offers no option beside its message.
        return false;
    }

    @Override
    public int getDefaultMessage() {
        return R.string.ans_dlg_knowledge_guide;
    }
}
