package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.List;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.ShowUGCTipsResult;

/**
 * 视频答题被退回的提示：参数 list（退回的题目）、sign、desc、special.
 */
public class ShowUgcReturnVoiceDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_dialog_simple_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        StringBuilder text = new StringBuilder();
        if (args != null) {
            String desc = args.getString("desc", "");
            if (!TextUtils.isEmpty(desc)) {
                text.append(desc).append('\n');
            }
            Serializable list = args.getSerializable("list");
            if (list instanceof List) {
                for (Object item : (List<?>) list) {
                    if (item instanceof ShowUGCTipsResult.DataBean.ListBean) {
                        text.append("· ").append(((ShowUGCTipsResult.DataBean.ListBean) item).getUgc_question_title()).append('\n');
                    }
                }
            }
            String special = args.getString("special", "");
            if (!TextUtils.isEmpty(special)) {
                text.append(special);
            }
        }
        TextView message = view.findViewById(R.id.text);
        if (message != null) {
            message.setText(text.toString().trim());
        }
        TextView cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        TextView ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setText(R.string.video_record_str_32);
            ok.setOnClickListener(v -> dismissAllowingStateLoss());
        }
    }
}
