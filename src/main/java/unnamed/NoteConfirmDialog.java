package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The notes' confirm dialogs: a title, the subclass's message, a cancel button that only closes
 * and a confirm button that runs the confirm listener.
 */
public abstract class NoteConfirmDialog extends DialogFragment {
    /**
     * When null, confirming only closes the dialog.
     */
    private Runnable mOnConfirm;
    private final String title;
    private final String confirm;

    /**
     * A subclass needs a no-argument constructor that passes fixed texts here. The fragment is
     * recreated through that constructor, and these fields are not saved.
     */
    protected NoteConfirmDialog(String title, String confirm) {
        this.title = title;
        this.confirm = confirm;
    }

    public void setOnConfirmListener(Runnable onConfirm) {
        mOnConfirm = onConfirm;
    }

    protected abstract String message();

    /** The "Title" argument, "" when none. */
    protected final String titleArgument() {
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("Title");
        // Never returns null, so message() can join it into text directly.
        return title == null ? "" : title;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message())
                .setNegativeButton("取消", null)
                .setPositiveButton(confirm, (d, which) -> {
                    // Either button also closes the dialog.
                    if (mOnConfirm != null) {
                        mOnConfirm.run();
                    }
                })
                .create();
    }
}
