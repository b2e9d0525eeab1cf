package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to give back a claimed note; the "Title" argument is the note's title. Confirming
 * runs the confirm listener (which deletes it), cancel only closes.
 */
public class NoteDeleteItemDialogFragment extends DialogFragment {
    private Runnable mOnConfirm;

    public void setOnConfirmListener(Runnable onConfirm) {
        mOnConfirm = onConfirm;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("Title");
        return new AlertDialog.Builder(requireContext())
                .setTitle("删除笔记")
                .setMessage("确定删除《" + (title == null ? "" : title) + "》吗？删除后可重新领取其他笔记。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (d, which) -> {
                    if (mOnConfirm != null) {
                        mOnConfirm.run();
                    }
                })
                .create();
    }
}
