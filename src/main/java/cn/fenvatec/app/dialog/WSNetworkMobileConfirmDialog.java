/*
 * Asks the user to confirm an action on a non-WiFi network and shows a size string from the "Size"
 * argument inside a formatted message. Cancel only dismisses. OK reads the checkbox, turns off
 * future confirmations in AppConfig when it is ticked, dismisses, and then runs confirmAction.
 * getContentLayoutParams is overridden so the content wraps its layout in both directions.
 */
package cn.fenvatec.app.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

import unnamed.AppConfig;

/**
 * 非WIFI网络提示对话框
 */
public class WSNetworkMobileConfirmDialog extends BaseDialog {
    private Runnable confirmAction;

    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_network_mobile_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        Bundle data = getArguments();
        // "0.0K" is used both when there are no arguments and when the key is missing, so the
        // message always has a size to format.
        String size = "0.0K";
        if (data != null) {
            size = data.getString("Size", "0.0K");
        }
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        if (textView != null) {
            // The size string is inserted unchanged as the format argument of tip_text_e1.
            textView.setText(getString(R.string.tip_text_e1, size));
        }
        TextView cancelView = (TextView) contentView.findViewById(R.id.cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        TextView okView = (TextView) contentView.findViewById(R.id.ok);
        if (okView != null) {
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is looked up at click time and is optional; if it is missing or
                    // unticked, the setting stays as it is.
                    CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
                    if (checkBox != null && checkBox.isChecked()) {
                        AppConfig.getInstance().disableMobileNetworkConfirm();
                    }
                    dismiss();
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                }
            });
        }
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
