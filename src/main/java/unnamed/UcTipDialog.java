package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.fenvatec.app.R;

/**
 * A tip on dialog_uc_tip, centred on a window without a background of its own: the subclass fills
 * it in showTip, mostly through show(...), which the BaseDialog tips of the user centre use too.
 */
public abstract class UcTipDialog extends BaseDialogFragment {
    /** What ok does in the tips that ask for a confirmation (they pass confirm as the ok action). */
    public Runnable onConfirm;

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    protected final void confirm() {
        // Without onConfirm, ok only closes the tip.
        if (onConfirm != null) onConfirm.run();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // This is the same layout as UcTipBaseDialog's, so show(...) fills both kinds of tip.
        return inflater.inflate(R.layout.dialog_uc_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(0);
        showTip(view);
    }

    protected abstract void showTip(View view);

    /**
     * Fills a dialog_uc_tip view: the title and text, no progress, the cancel button (hidden when
     * cancel is empty, left without a listener too when it is null) and the ok button. Either
     * button closes the dialog; ok then runs okAction when there is one.
     */
    public static void show(final DialogFragment dialog, View view, CharSequence title, CharSequence text,
                            CharSequence cancel, CharSequence ok, final Runnable okAction) {
        TextView titleView = view.findViewById(R.id.tip_title);
        // Each view is looked up by id and skipped when it is missing, so a layout may leave any
        // of them out.
        if (titleView != null) titleView.setText(title);
        TextView textView = view.findViewById(R.id.tip_text);
        if (textView != null) textView.setText(text);
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) progress.setVisibility(View.GONE);
        TextView cancelView = view.findViewById(R.id.tip_cancel);
        // A null cancel hides the button and sets no listener. An empty cancel also hides it but
        // still gets the text and the listener. Any other text shows it.
        if (cancelView != null && cancel == null) {
            cancelView.setVisibility(View.GONE);
        } else if (cancelView != null) {
            cancelView.setVisibility(cancel.length() == 0 ? View.GONE : View.VISIBLE);
            cancelView.setText(cancel);
            // dismissAllowingStateLoss does not throw when tapped after the state was saved.
            cancelView.setOnClickListener(v -> dialog.dismissAllowingStateLoss());
        }
        TextView okView = view.findViewById(R.id.tip_ok);
        if (okView != null) {
            okView.setText(ok);
            okView.setOnClickListener(v -> {
                // The dialog is closed first, and okAction then runs while it is going away.
                dialog.dismissAllowingStateLoss();
                if (okAction != null) okAction.run();
            });
        }
    }
}
