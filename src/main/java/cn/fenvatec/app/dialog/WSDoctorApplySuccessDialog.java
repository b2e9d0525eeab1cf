/*
 * Shows a doctor application success notice whose close icon dismisses the dialog. Back runs the
 * caller's cancelAction and then returns BaseDialog.onKey's result, so BaseDialog still decides
 * how back is handled. Tapping the close icon does not run cancelAction; only back does.
 */
package cn.fenvatec.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * 医生申请-成功
 */
public class WSDoctorApplySuccessDialog extends BaseDialog {
    /**
     * Set through setCancelAction; it runs on back only, not when the close icon is tapped.
     */
    private Runnable cancelAction;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_doctor_apply_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The close icon is optional in the layout; without it, back is the only exit this class
        // sets up.
        ImageView closeView = (ImageView) contentView.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back runs cancelAction once per press (BaseDialog passes only its first down event),
        // then defers to BaseDialog for consumption and dismissal.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        return super.onKey(dialog, keyCode, event);
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }
}
