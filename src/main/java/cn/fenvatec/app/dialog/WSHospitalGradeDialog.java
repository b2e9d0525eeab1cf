/*
 * Shows hospital grade information from a fixed layout with no view setup of its own. Back runs
 * cancelAction when it is non-null and then returns BaseDialog.onKey's result.
 */
package cn.fenvatec.app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * 医院等级信息对话框
 */
public class WSHospitalGradeDialog extends BaseDialog {
    private Runnable cancelAction;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_hospital_grade, container, false);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key other than back goes straight to BaseDialog unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        return super.onKey(dialog, keyCode, event);
    }
}
