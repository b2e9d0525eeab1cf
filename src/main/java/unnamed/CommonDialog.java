package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the answer screens' dialogs: a card with a title and a message (the arguments "Title",
 * and "Text", "Message" or "Tip", else the dialog's own), the dialog's own view if it has one,
 * and its buttons: cancel and confirm when options are enabled, else one OK button (its word the
 * argument "Action", else the dialog's own). Each button
 * dismisses, then runs its action; the dismiss listener hears every dismissal but the cancel
 * button's.
 */
public class CommonDialog extends DialogFragment {
    /**
     * Platform ids for the built views, so they can be found without app layout ids.
     */
    public static final int ID_TITLE = android.R.id.title;
    public static final int ID_MESSAGE = android.R.id.message;
    public static final int ID_CANCEL = android.R.id.button2;
    public static final int ID_CONFIRM = android.R.id.button1;

    private Runnable confirmAction;
    private Runnable cancelAction;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set on every button click; true only after the cancel button, which keeps the dismiss
     * listener from being called.
     */
    private boolean cancelled;

    public void setConfirmAction(Runnable action) {
        confirmAction = action;
    }

    public void setCancelAction(Runnable action) {
        cancelAction = action;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows the dialog with its confirm and cancel actions.
     */
    public void showConfirm(FragmentManager manager, String tag, Runnable confirm, Runnable cancel) {
        // The actions live only in fields: a dialog recreated after a configuration change has
        // none, and its buttons then only dismiss.
        setConfirmAction(confirm);
        setCancelAction(cancel);
        show(manager, tag);
    }

    /** The dialog's own view below the message, or null. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Cancel and confirm (true), or one OK button (false). */
    public boolean isOptionEnabled() {
        return true;
    }

    /** Whether there is a confirm (OK) button. */
    public boolean isConfirmEnabled() {
        // When this and isOptionEnabled are both false, the button row stays empty.
        return true;
    }

    /** The title when the arguments have none; 0 for no title. */
    public int getDefaultTitle() {
        return 0;
    }

    /** The message when the arguments have none; 0 for none. */
    public int getDefaultMessage() {
        return 0;
    }

    public int getConfirmText() {
        return R.string.dialog_text_11;
    }

    public int getCancelText() {
        return R.string.dialog_text_c;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before the content is set; requestWindowFeature throws after setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Transparent window, so only the card's rounded background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Always 300dp wide, whatever the screen; the height follows the card.
            dialog.getWindow().setLayout(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Final: subclasses add content through the two-argument onCreateView, which this calls.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        card.setBackground(bg);
        card.setPadding(dp(20), dp(20), dp(20), dp(12));

        // A non-empty Title argument wins; otherwise getDefaultTitle, and 0 shows no title.
        CharSequence title = argument("Title", getDefaultTitle());
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(card, ID_TITLE, title, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
        }
        // The first non-empty of Text, Message and Tip; getDefaultMessage applies only when all
        // three are empty.
        CharSequence message = argument("Text", 0);
        if (TextUtils.isEmpty(message)) {
            message = argument("Message", 0);
        }
        if (TextUtils.isEmpty(message)) {
            message = argument("Tip", getDefaultMessage());
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = text(card, ID_MESSAGE, message, 15);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, dp(8), 0, dp(8));
        }
        // The dialog's own view goes below the message and above the buttons.
        View own = onCreateView(inflater, card);
        if (own != null) {
            card.addView(own);
        }
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The row is added even when it gets no button.
        card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        if (isOptionEnabled()) {
            // Cancel is added first, so it sits left of confirm.
            button(buttons, ID_CANCEL, getString(getCancelText()), 0xFF999999, new Runnable() {
                @Override
                public void run() {
                    if (cancelAction != null) {
                        cancelAction.run();
                    }
                }
            });
        }
        if (isConfirmEnabled()) {
            // The Action argument overrides the confirm word, also on the single OK button.
            button(buttons, ID_CONFIRM, argument("Action", getConfirmText()), 0xFFFF9440, new Runnable() {
                @Override
                public void run() {
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                }
            });
        }
        return card;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A back press or outside touch still reaches the listener, since only a button click sets
        // cancelled.
        if (dismissListener != null && !cancelled) {
            dismissListener.onDismiss(dialog);
        }
    }

    private CharSequence argument(String key, int fallback) {
        Bundle args = getArguments();
        CharSequence value = args == null ? null : args.getCharSequence(key);
        // An empty argument counts as missing; fallback 0 means no default, so the result may be
        // null.
        if (TextUtils.isEmpty(value) && fallback != 0) {
            value = getString(fallback);
        }
        return value;
    }

    private TextView text(LinearLayout parent, int id, CharSequence value, int sp) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(value);
        view.setTextColor(0xFF333333);
        // In sp, so the text follows the user's font size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void button(LinearLayout parent, int id, CharSequence label, int color, final Runnable action) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(label);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing, so onDismiss knows which button closed the dialog.
                cancelled = v.getId() == ID_CANCEL;
                // Dismiss first, then the action; allowing state loss keeps a click after the host
                // saved its state from throwing.
                dismissAllowingStateLoss();
                action.run();
            }
        });
        // Width 0 with weight 1: the buttons share the row equally.
        parent.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    private int dp(float value) {
        // Truncates toward zero: dp(300) at density 2.75 is 825 px, and dp(0.3) at density 1 is 0.
        // requireContext throws when detached.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                requireContext().getResources().getDisplayMetrics());
    }
}
