package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.R;

import cn.fenvatec.app.base.SP;

/**
 * Asks the user to confirm before continuing on a mobile network. Only the OK button runs
 * confirmAction; cancel just dismisses.
 */
public class NetworkMobileConfirmDialog extends BaseDialogFragment {
    public Runnable confirmAction;

    public void setConfirmAction(Runnable run) {
        confirmAction = run;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Shown when there are no arguments or no "Size" entry.
        String sizeText = "0.0K";
        Bundle arguments = getArguments();
        if (arguments != null) {
            sizeText = arguments.getString("Size", "0.0K");
        }
        TextView textView = rootView.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(formatString(cn.fenvatec.app.R.string.tip_text_e1, sizeText));
        }
        TextView textView1 = rootView.findViewById(cn.fenvatec.app.R.id.cancel);
        if (textView1 != null) {
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        TextView textView2 = rootView.findViewById(cn.fenvatec.app.R.id.ok);
        if (textView2 != null) {
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is read when OK is pressed, so its state at that moment decides
                    // whether the ignore flag is stored.
                    CheckBox checkBox = rootView.findViewById(cn.fenvatec.app.R.id.checkbox);
                    if (checkBox != null && checkBox.isChecked()) {
                        SP.getInstance().disableMobileNetworkConfirm();
                    }
                    // The dialog is dismissed before confirmAction runs. A null action still
                    // closes the dialog.
                    dismiss();
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                }
            });
        }
    }


    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(cn.fenvatec.app.R.layout.dialog_network_mobile_confirm, container, false);
    }
}
