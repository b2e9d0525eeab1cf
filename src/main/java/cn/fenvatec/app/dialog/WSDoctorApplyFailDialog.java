/*
 * Shows a doctor application failure with text from the "FailText" argument and a single action
 * button bound to retryAction. The button leaves the dialog open, so the retry code decides
 * whether to close it. Back runs cancelAction first and then returns whatever BaseDialog.onKey
 * returns.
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
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * 医生申请-错误提示
 */
public class WSDoctorApplyFailDialog extends BaseDialog {
    /**
     * Runs on a back press and is set by setCancelAction; while it is null, back goes only to
     * BaseDialog.
     */
    private Runnable cancelAction;
    private Runnable retryAction;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_doctor_apply_fail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        Bundle data = getArguments();
        // The message view is cast and used without a null check, so fail_text must be in the
        // layout whenever arguments are passed. With no arguments the layout text stays.
        if (data != null) {
            String failText = data.getString("FailText", "");
            ((TextView) contentView.findViewById(R.id.fail_text)).setText(failText);
        }
        // fail_action is required as well: if the view is missing, setting the listener throws.
        final TextView failAction = (TextView) contentView.findViewById(R.id.fail_action);
        failAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryAction != null) {
                    retryAction.run();
                }
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back runs cancelAction once per press (BaseDialog passes only its first down event),
        // then BaseDialog decides whether the key is consumed.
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

    public void setRetryAction(Runnable retryAction) {
        this.retryAction = retryAction;
    }
}
