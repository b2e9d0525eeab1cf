/*
 * Collects a help request note in a full-width dialog and passes it to an OnActionClickListener
 * set by the caller. The send button is enabled only while the trimmed text is non-empty. On
 * click, a note outside 5 to 500 trimmed characters gets a centered toast instead of being
 * submitted. onStart widens the window to the screen and installs this fragment as key listener,
 * both show overloads set the style first, and onResume toggles the soft keyboard. Submitting does
 * not dismiss; the listener receives the dialog so it can close it.
 */
package cn.fenvatec.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatec.app.R;
import com.dalritec.core.base.NUtils;
import cn.fenvatec.ui.UIBackEditText;

/**
 * 请求帮助提交注释
 */
public class WSInputHelpNoteDialog extends DialogFragment
        implements DialogInterface.OnKeyListener {
    /**
     * Receives the submitted note; while it is null, the send button does nothing, not even the
     * length check.
     */
    private OnActionClickListener actionListener;
    private UIBackEditText inputEditText;
    private TextView sendButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.dialog_input_help_note, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the root view itself, outside children that take the click, dismisses the
        // dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendButton = (TextView) view.findViewById(R.id.input_help_send);
        // Starts disabled because the field starts empty; the text watcher below keeps it in step
        // with the input.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    String textValue = inputEditText.getText().toString().trim();
                    // For example, "  hi  " trims to 2 characters and shows the toast, while a
                    // 5-character note passes. The upper bound of 500 is the same number passed to
                    // the field's filter below.
                    if (textValue.length() < 5 || textValue.length() > 500) {
                        Context context = v.getContext();
                        Toast tipToast = Toast.makeText(context, R.string.dialog_text_n, Toast.LENGTH_LONG);
                        tipToast.setGravity(Gravity.CENTER, 0, 0);
                        tipToast.show();
                        return;
                    }
                    actionListener.onSubmit(WSInputHelpNoteDialog.this, inputEditText.getText().toString().trim());
                }
            }
        });
        inputEditText = (UIBackEditText) view.findViewById(R.id.input_help_note);
        // Limits the field by passing 500 to NUtils.setNoSpaceLengthFilter, the same upper bound
        // the send check uses.
        NUtils.setNoSpaceLengthFilter(inputEditText, 500);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so it keeps the send button disabled.
                String textValue = s.toString().trim();
                if (textValue.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        inputEditText.setCloseCallback(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The width comes from the activity's default display metrics. getActivity() is
            // non-null here because the fragment is attached while it starts.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            attributes.width = displayMetrics.widthPixels;
            dialog.getWindow().setAttributes(attributes);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The style is set in both show overloads because setStyle only takes effect if it runs
        // before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialog_HelpInputNote);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialog_HelpInputNote);
        super.show(manager, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it on, and it runs on every
        // resume, including a return from another screen.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean usedEvent = false;

        // Only KEYCODE_UNKNOWN is consumed, and it dismisses the dialog. Every other key, back
        // included, returns false and gets the Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            usedEvent = true;
            dismiss();
        }

        return usedEvent;
    }

    /**
     * 设置选择动作监听器
     *
     * @param actionListener 监听器
     */
    public void setOnActionClickListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionClickListener {

        /**
         * 提交动作
         */
        void onSubmit(WSInputHelpNoteDialog dialog, String note);
    }
}
