/*
 * Shows a message with an OK button and, optionally, a cancel button. showConfirm stores the text
 * and actions in fields and shows the dialog. onViewCreated then lets arguments override the
 * message and OK label, binds the views and picks one of two layouts. Bottom style hides the
 * cancel button's parent and gives OK the bottom background; otherwise OK gets the right-hand
 * background. Each button dismisses first and then runs its action if one is set.
 */
package cn.fenvatec.core.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import unnamed.R;

public class SimpleConfirmDialog extends BaseDialog {

    private Runnable okAction;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    /**
     * True hides the cancel row; it is set by setBottomStyle or by an "Action" argument.
     */
    private boolean bottomStyle;
    private Runnable cancelAction;


    public void setOkAction(Runnable okAction) {
        this.okAction = okAction;
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_dialog_simple_confirm, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Callers that only pass arguments give the text as "Message" and the one button's label
        // as "Action".
        Bundle args = getArguments();
        // Arguments are read before any view is bound, so they win over values from showConfirm.
        if (args != null) {
            if (args.containsKey("Message")) message = args.getString("Message");
            if (args.containsKey("Action")) {
                okText = args.getString("Action");
                bottomStyle = true;
            }
        }
        // A tap anywhere on the content dismisses without running either action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageView = (TextView) view.findViewById(R.id.text);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }
        });
        // Visibility is set on the parent, not on the cancel view itself.
        ViewGroup cancelParent = (ViewGroup) cancelView.getParent();
        if (cancelParent != null) {
            cancelParent.setVisibility(bottomStyle ? View.GONE : View.VISIBLE);
        }
        okView = (TextView) view.findViewById(R.id.ok);
        messageView.setText(message);
        okView.setText(okText);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the action, so the action runs while the dialog is already
                // closing.
                dismiss();
                if (okAction != null) {
                    okAction.run();
                }
            }
        });
        okView.setBackgroundResource(bottomStyle ? R.drawable.btn_confirm_bottom_action : R.drawable.btn_confirm_right_action);
    }

    public void showConfirm(FragmentManager fragmentManager, String tag, CharSequence message, CharSequence okText, CharSequence cancelText, Runnable okAction, Runnable cancelAction) {
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
        setOkAction(okAction);
        setCancelAction(cancelAction);
        // Any exception from show is printed and swallowed, so the caller is not told whether the
        // dialog appeared.
        try {
            show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the view exists only the flag is stored and onViewCreated applies it; afterwards the
     * views are updated at once.
     */
    public void setBottomStyle(boolean bottomStyle) {
        this.bottomStyle = bottomStyle;
        if (cancelView != null) {
            ViewGroup cancelParent = (ViewGroup) cancelView.getParent();
            if (cancelParent != null) {
                cancelParent.setVisibility(this.bottomStyle ? View.GONE : View.VISIBLE);
            }
        }
        if (okView != null) {
            okView.setBackgroundResource(bottomStyle ? R.drawable.btn_confirm_bottom_action : R.drawable.btn_confirm_right_action);
        }
    }
}
