package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Told when claiming a note fails because the doctor holds as many claimed notes as allowed: the
 * confirm button (go and write them) runs the confirm listener, cancel only closes.
 */
public class GetNoteMaxNumDialog extends DialogFragment {
    private Runnable mOnConfirm;

    public void setOnConfirmListener(Runnable onConfirm) {
        mOnConfirm = onConfirm;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("领取已达上限")
                .setMessage("您领取的笔记已达上限，请先编写并提交已领取的笔记，再继续领取。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去编写", (d, which) -> {
                    if (mOnConfirm != null) {
                        mOnConfirm.run();
                    }
                })
                .create();
    }
}
