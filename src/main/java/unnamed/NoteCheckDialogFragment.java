package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shown when a claimed note can no longer be written: the "Title" argument is the server's reason;
 * confirming runs the confirm listener (which removes the note from the list), cancel only closes.
 */
public class NoteCheckDialogFragment extends DialogFragment {
    private Runnable mOnConfirm;

    public void setOnConfirmListener(Runnable onConfirm) {
        mOnConfirm = onConfirm;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args == null ? null : args.getString("Title");
        return new AlertDialog.Builder(requireContext())
                .setTitle("提示")
                .setMessage(message == null ? "" : message)
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (d, which) -> {
                    if (mOnConfirm != null) {
                        mOnConfirm.run();
                    }
                })
                .create();
    }
}
