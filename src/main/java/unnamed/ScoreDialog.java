package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

/**
 * Shows the score (argument "Score") the doctor's answers earned.
 */
public class ScoreDialog extends BaseDialogFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_uc_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(0);
        TextView title = view.findViewById(R.id.tip_title);
        if (title != null) title.setText("您的评分");
        TextView text = view.findViewById(R.id.tip_text);
        if (text != null) text.setText("您本期的服务评分为 " + (getArguments() == null ? 0 : getArguments().getInt("Score", 0)) + " 分");
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) progress.setVisibility(View.GONE);
        TextView cancel = view.findViewById(R.id.tip_cancel);
        if (cancel != null) {
            String cancelText = "";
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
            ok.setText("知道了");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
