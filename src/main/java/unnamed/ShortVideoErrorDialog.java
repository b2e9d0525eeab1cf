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
 * 短视频出错提示（参数 Icon、Title、Message、Action），按钮执行 action.
 */
public class ShortVideoErrorDialog extends DialogFragment {
    public Runnable confirmAction;
    public Runnable cancelAction;
    public DialogInterface.OnDismissListener dismissListener;

    public void setOnActionListener(Runnable action) {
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
            cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (cancelAction != null) {
                    cancelAction.run();
                }
            });
        }
        TextView ok = view.findViewById(R.id.ok);
        if (ok != null) {
            Bundle args = getArguments();
            String action = args == null ? "" : args.getString("Action", "");
            ok.setText(android.text.TextUtils.isEmpty(action) ? getString(R.string.video_record_str_32) : action);
            ok.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (confirmAction != null) {
                    confirmAction.run();
                }
            });
        }
    }

    public CharSequence getMessage() {
        Bundle args = getArguments();
        String title = args == null ? "" : args.getString("Title", "");
        String message = args == null ? "" : args.getString("Message", "");
        if (android.text.TextUtils.isEmpty(message)) {
            message = getString(R.string.vr_error_message);
        }
        return android.text.TextUtils.isEmpty(title) ? message : title + "\n" + message;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
