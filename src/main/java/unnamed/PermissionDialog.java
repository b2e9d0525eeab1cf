package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Asks the user to grant a permission in the settings: a message with a positive and a negative
 * button, each running its action before the dialog closes.
 */
public class PermissionDialog extends DialogFragment {
    private Runnable positiveAction;
    private Runnable negativeAction;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag, String message, String positiveText,
                           String negativeText, Runnable positiveAction, Runnable negativeAction) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("positive", positiveText);
        args.putString("negative", negativeText);
        // Arguments are set before show(), because setArguments throws once the fragment's state
        // is saved.
        setArguments(args);
        this.positiveAction = positiveAction;
        // Runnables cannot go into the Bundle. A dialog recreated by the system gets its texts
        // back from the arguments, but its actions are null, so its buttons only close it.
        this.negativeAction = negativeAction;
        show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without showDialog there are no arguments, and every text is null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        return new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    // The AlertDialog closes itself after this listener returns.
                    if (positiveAction != null) positiveAction.run();
                })
                .setNegativeButton(args.getString("negative"), (dialog, which) -> {
                    if (negativeAction != null) negativeAction.run();
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs on back or an outside tap, not only after a button.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
