package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.fenvatec.app.R;

/**
 * The video screens' tip on view_dialog_simple_confirm: the message of getMessage(), a cancel
 * button (none when the subclass says so) and an ok button; either button closes the dialog, then
 * runs its action. Subclasses give the ok text and the message.
 */
public abstract class ConfirmTipDialog extends DialogFragment {
    public Runnable confirmAction;
    public Runnable cancelAction;
    public DialogInterface.OnDismissListener dismissListener;
    private final int okTextId;
    private final int messageId;
    private final boolean withCancel;

    protected ConfirmTipDialog(int okTextId, int messageId, boolean withCancel) {
        this.okTextId = okTextId;
        this.messageId = messageId;
        this.withCancel = withCancel;
    }

    public void setOnConfirmListener(Runnable action) {
        this.confirmAction = action;
    }

    public void setOnCancel(Runnable action) {
        this.cancelAction = action;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_dialog_simple_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView text = view.findViewById(R.id.text);
        if (text != null) {
            text.setText(getMessage());
        }
        TextView cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            if (withCancel) {
                cancel.setText(R.string.vr_dialog_cancel);
            } else {
                cancel.setVisibility(View.GONE);
            }
            cancel.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (cancelAction != null) {
                    cancelAction.run();
                }
            });
        }
        TextView ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setText(getOkText());
            ok.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (confirmAction != null) {
                    confirmAction.run();
                }
            });
        }
    }

    protected CharSequence getOkText() {
        return getText(okTextId);
    }

    public CharSequence getMessage() {
        return getString(messageId);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
