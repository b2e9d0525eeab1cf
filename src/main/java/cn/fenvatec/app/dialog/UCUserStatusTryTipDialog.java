/*
 * Shows a user status tip with a close icon and a go-to button. The close icon only dismisses the
 * dialog. The go-to button runs gotoAction and leaves the dialog open, so the caller decides
 * whether to close it. Pressing back runs cancelAction and then hands the key to BaseDialog.onKey,
 * whose return value is passed on.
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
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * 用户状态提示
 */
public class UCUserStatusTryTipDialog extends BaseDialog {
    private Runnable gotoAction;
    private Runnable cancelAction;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_user_status_try_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Each view is looked up with a null check, so if the layout lacks the close or go-to
        // view, the dialog still shows and that control is simply absent.
        final ImageView closeView = (ImageView) contentView.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        final TextView gotoView = (TextView) contentView.findViewById(R.id.auth_goto);
        if (gotoView != null) {
            gotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the close icon this click does not call dismiss; with no gotoAction
                    // set, the button does nothing.
                    if (gotoAction != null) {
                        gotoAction.run();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // BaseDialog passes only the first down event of a press, so back is matched once per
        // press. BaseDialog still decides whether the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        return super.onKey(dialog, keyCode, event);
    }

    public void setGotoAction(Runnable gotoAction) {
        this.gotoAction = gotoAction;
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }
}
