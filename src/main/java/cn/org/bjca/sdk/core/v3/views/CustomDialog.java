package cn.org.bjca.sdk.core.v3.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示框：一条消息和一个"确定"按钮，点击后回调 OnPositiveClickListener（type 为调用方给的样式号，这里不区分）。
 */
public class CustomDialog {

    public interface OnPositiveClickListener {
        void onClick();
    }

    private final Activity activity;
    private String message;
    private int type;
    private OnPositiveClickListener positiveClickListener;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    public CustomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setType(int type) {
        this.type = type;
        return this;
    }

    public CustomDialog setOnPositiveClickListener(OnPositiveClickListener listener) {
        this.positiveClickListener = listener;
        return this;
    }

    public void show() {
        // On a finishing or destroyed Activity nothing is shown, and the listener is never called.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Not cancelable, so neither back nor an outside tap closes it; only the button does.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs, so the listener may show another
                        // dialog.
                        dialog.dismiss();
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick();
                        }
                    }
                })
                .show();
    }
}
