package unnamed;

import android.os.Bundle;

import cn.fenvatec.app.R;

/**
 * 从已选列表中删除题目前的确认（参数 Title 为题目）.
 */
public class DeleteItemDialog extends ConfirmTipDialog {
    public DeleteItemDialog() {
        super(R.string.vr_delete_ok, 0, true);
    }

    @Override
    public CharSequence getMessage() {
        Bundle args = getArguments();
        String title = args == null ? "" : args.getString("Title", "");
        return getString(R.string.vr_delete_message, title);
    }
}
