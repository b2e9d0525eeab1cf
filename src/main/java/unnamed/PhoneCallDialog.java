package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks before calling the patient: the messages added (one per line), "取消" and "确定"; confirming
 * runs the confirm listener.
 */
public class PhoneCallDialog extends DialogFragment {
    private final List<String> mMessages = new ArrayList<>();
    private Runnable mConfirmListener;

    /**
     * Null or empty messages are dropped, so they never add blank lines.
     */
    public void addMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            mMessages.add(message);
        }
    }

    /**
     * Null is allowed: confirming then only closes the dialog.
     */
    public void setConfirmListener(Runnable listener) {
        mConfirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no messages a fixed question is asked. Otherwise the messages stand one per line.
        String message = mMessages.isEmpty() ? "确定现在和患者通话吗？" : TextUtils.join("\n", mMessages);
        return new AlertDialog.Builder(requireContext())
                .setTitle("电话问诊")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (mConfirmListener != null) {
                        mConfirmListener.run();
                    }
                })
                .create();
    }
}
