package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks why the doctor does not take the order: the typed reason goes to onConfirm (an empty one is
 * refused with a tip), cancelling to onCancel. Type 1 (default) is declining a consultation, type 2
 * closing an order.
 */
public class NoReceiveDialog extends DialogFragment {
    public interface NoReceiveListener {
        void onConfirm(String reason);

        void onCancel();
    }

    /**
     * The listener and the type live only in fields. After the fragment is recreated, the listener
     * is null and the type is back to 1.
     */
    private NoReceiveListener mListener;
    /**
     * Any value other than 2 shows the consultation texts.
     */
    private int mDialogType = 1;

    public void setOnNoReceiveListener(NoReceiveListener listener) {
        mListener = listener;
    }

    public void setDialogType(int type) {
        mDialogType = type;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setHint(mDialogType == 2 ? "请输入关闭订单的原因" : "请输入拒绝接诊的原因");
        // Caps typing at 100 characters, so onConfirm never gets a longer reason.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        input.setMinLines(3);
        input.setGravity(Gravity.TOP | Gravity.START);
        // 16dp converted to pixels; a 3x density screen gives 48px.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        input.setPadding(pad, pad, pad, pad);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(mDialogType == 2 ? "关闭订单" : "拒绝接诊")
                .setView(input)
                .setNegativeButton("取消", (d, which) -> {
                    if (mListener != null) {
                        // The dialog closes by itself after this negative button.
                        mListener.onCancel();
                    }
                })
                .setPositiveButton("确定", null)
                .create();
        // The positive button is wired after show, so an empty reason keeps the dialog open.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Replacing the click listener bypasses AlertDialog's automatic dismiss, so the dialog
            // closes only through the dismiss call below.
            ok.setOnClickListener(v -> {
                // Trimmed, so a reason made only of spaces counts as empty. onConfirm receives the
                // trimmed text.
                String reason = input.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    // The hint doubles as the tip, so the tip always names the right order type.
                    Toast.makeText(v.getContext(), input.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mListener != null) {
                    mListener.onConfirm(reason);
                }
                dialog.dismiss();
            });
        });
        return dialog;
    }
}
