/*
 * Shows a fixed submit-success layout through SimpleToastDialog and overrides shouldAutoDismiss to
 * return false for SimpleToastDialog to consult.
 */
package cn.fenvatec.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.SimpleToastDialog;

/**
 * 提交成功
 */
public class WSVoiceCommitSuccessDialog extends SimpleToastDialog {
    @Override
    protected boolean shouldAutoDismiss() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_voice_commit_success, container, false);
    }
}
