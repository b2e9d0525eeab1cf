package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.ShowUGCTipsResult;

/**
 * 视频答题被退回的提示：参数 list（退回的题目）、sign、desc、special.
 */
public class ShowUgcReturnVoiceDialog extends ConfirmTipDialog {
    public ShowUgcReturnVoiceDialog() {
        // 0: no fixed message; getMessage builds the text from the arguments.
        super(R.string.video_record_str_32, 0, false);
    }

    @Override
    public CharSequence getMessage() {
        Bundle args = getArguments();
        StringBuilder text = new StringBuilder();
        if (args != null) {
            String desc = args.getString("desc", "");
            if (!TextUtils.isEmpty(desc)) {
                text.append(desc).append('\n');
            }
            Serializable list = args.getSerializable("list");
            // Only list entries of the ListBean type are shown, one per line after a dot.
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
        // trim removes the trailing newline when no special text follows. With no arguments the
        // message is empty.
        return text.toString().trim();
    }
}
