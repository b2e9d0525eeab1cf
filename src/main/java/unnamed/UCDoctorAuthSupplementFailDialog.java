package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

/**
 * Tells the doctor the supplemented authentication material did not pass review; confirming opens the supplement page again.
 */
public class UCDoctorAuthSupplementFailDialog extends BaseDialogFragment {
    public Runnable onConfirm;

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_uc_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(0);
        TextView title = view.findViewById(R.id.tip_title);
        if (title != null) title.setText("补充资料未通过");
        TextView text = view.findViewById(R.id.tip_text);
        if (text != null) text.setText("您补充的认证资料未通过审核，请重新提交。");
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) progress.setVisibility(View.GONE);
        TextView cancel = view.findViewById(R.id.tip_cancel);
        if (cancel != null) {
            String cancelText = "稍后";
            cancel.setVisibility(cancelText.isEmpty() ? View.GONE : View.VISIBLE);
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
        TextView ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setText("重新提交");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (onConfirm != null) onConfirm.run();
                }
            });
        }
    }
}
