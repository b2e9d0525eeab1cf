package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.common.SimpleWebFragment;

/**
 * The answer red packet in progress: answers so far and how many more reach the next step; the button opens the activity page.
 */
public class RedPacketIngDialog extends BaseDialogFragment {
    public RedPacketResult.RedPacketInfo info;

    public void setRedPacketInfo(RedPacketResult.RedPacketInfo info) {
        this.info = info;
    }

    public final String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_uc_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(0);
        final RedPacketResult.RedPacketInfo info = this.info == null ? new RedPacketResult.RedPacketInfo() : this.info;
        TextView title = view.findViewById(R.id.tip_title);
        if (title != null) title.setText("答题红包进行中");
        TextView message = view.findViewById(R.id.tip_text);
        if (message != null) message.setText("本月已回答" + text(info.getAnswerNum()) + "个问题，再回答" + text(info.getDiffAnswerNum()) + "个即可领取红包");
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) progress.setVisibility(View.GONE);
        TextView cancel = view.findViewById(R.id.tip_cancel);
        if (cancel != null) cancel.setVisibility(View.GONE);
        TextView ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setText("去看看");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    String url = info.getTargetUrl();
                    if (!TextUtils.isEmpty(url) && getBaseActivity() != null) {
                        SimpleWebFragment.launchWebPage(getBaseActivity(), url);
                    }
                }
            });
        }
    }
}
