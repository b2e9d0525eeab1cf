package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fenvatec.app.R;

/**
 * Full-width dialog that collects a refusal reason. The listener only ever gets a trimmed,
 * non-empty reason.
 */
public class RefusalReasonDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Holds the trimmed input. Because it lives on the fragment, setText in onViewCreated refills
     * the field when the view is rebuilt.
     */
    public String reason = "";
    public OnNoReceiveListener noReceiveListener;

    public interface OnNoReceiveListener {
        void onReasonSubmitted(String reason);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_refusal_content, container, false);
    }



    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back and unknown keys dismiss the dialog and consume the event; other keys get default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null == getContext())
            return;
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == inputMethodManager)
            return;
        // This toggles rather than shows, so the keyboard's state after each resume depends on its
        // state before.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Listeners are attached here because getDialog() has a dialog by onStart.
            dialog.setOnKeyListener(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    RefusalReasonDialog.this.onDismiss(dialog);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                final Activity activity = getActivity();
                // Without an activity the window width is left unchanged.
                if(null == activity)
                    return;
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The dialog is stretched to the full screen width in pixels.
                attributes.width = dm.widthPixels;
                dialog.getWindow().setAttributes(attributes);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps on the root that no child handles close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView closeImage = view.findViewById(R.id.iv_con_close);
        if (null != closeImage) {
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        EditText et_input = view.findViewById(R.id.input);
        if (null != et_input) {
            et_input.requestFocus();
            et_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming makes whitespace-only input count as empty in the OK check.
                    reason = s.toString().trim();
                }
            });
            // Runs after the watcher is added, so restoring the text also re-derives reason.
            et_input.setText(reason);
        }

        TextView textOk = view.findViewById(R.id.ok);
        if (null != textOk) {
            textOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.isEmpty(reason)) {
                        Toast toast = Toast.makeText(v.getContext(), "请输入拒绝接诊原因", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,  0, 0);
                        toast.show();
                    } else {
                        // The listener is called before dismiss, and only with non-empty text.
                        // Empty input shows a toast and keeps the dialog open.
                        if (noReceiveListener != null) {
                            noReceiveListener.onReasonSubmitted(reason);
                        }
                        dismiss();
                    }

                }
            });
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The style must be set before super.show creates the dialog; both show overloads do this.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog_HelpInputNote);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog_HelpInputNote);
        super.show(manager, tag);
    }

    /**
     * 提交后的回调
     */
    public void setOnNoReceiveListener(OnNoReceiveListener listener) {
        this.noReceiveListener = listener;
    }
}
