package unnamed;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalritec.core.base.BaseActivity;

/**
 * A one-line input dialog with a title and a length limit. Confirming gives the trimmed text (an
 * empty text is refused with a tip); cancelling calls onCancel.
 */
public final class InputDialogUtils {
    public interface InputCallback {
        void onConfirm(String input);

        default void onCancel() {
        }
    }

    private InputDialogUtils() {
    }

    public static void showInputDialog(BaseActivity activity, String title, int maxLength, final InputCallback callback) {
        // A finishing activity shows no dialog, so the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(title);
        // 0 or less means no length limit; the limit applies before trimming.
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics()));
        input.setPadding(pad, pad, pad, pad);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", (d, which) -> {
                    // Only this button calls onCancel; back or a touch outside closes the dialog
                    // without it.
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton("确定", null)
                .create();
        // The button exists only once the dialog is shown, so its listener is set here.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                // Trimmed, so spaces alone count as empty and the dialog stays open.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(v.getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the callback runs.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm(text);
                }
            });
        });
        dialog.show();
    }
}
