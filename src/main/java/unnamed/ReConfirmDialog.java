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
 * 重新录制确认：当前录制的内容会被清除.
 */
public class ReConfirmDialog extends DialogFragment {
    public Runnable confirmAction;
    public Runnable cancelAction;
    public DialogInterface.OnDismissListener dismissListener;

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
            cancel.setText(R.string.vr_dialog_cancel);
            cancel.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (cancelAction != null) {
                    cancelAction.run();
                }
            });
        }
        TextView ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setText(R.string.vr_re_confirm_ok);
            ok.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (confirmAction != null) {
                    confirmAction.run();
                }
            });
        }
    }

    public CharSequence getMessage() {
        return getString(R.string.vr_re_confirm_message);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
