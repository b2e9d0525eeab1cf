package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.app.R;

/**
 * 短视频出错提示（参数 Icon、Title、Message、Action），按钮执行 action.
 */
public class ShortVideoErrorDialog extends ConfirmTipDialog {
    public ShortVideoErrorDialog() {
        super(R.string.video_record_str_32, R.string.vr_error_message, false);
    }

    /**
     * Sets the action the button runs; a later call replaces the earlier one.
     */
    public void setOnActionListener(Runnable action) {
        this.confirmAction = action;
    }

    @Override
    protected CharSequence getOkText() {
        Bundle args = getArguments();
        String action = args == null ? "" : args.getString("Action", "");
        // A missing or empty Action argument keeps the default button text.
        return TextUtils.isEmpty(action) ? super.getOkText() : action;
    }

    @Override
    public CharSequence getMessage() {
        Bundle args = getArguments();
        String title = args == null ? "" : args.getString("Title", "");
        String message = args == null ? "" : args.getString("Message", "");
        if (TextUtils.isEmpty(message)) {
            message = super.getMessage().toString();
        }
        // A given title goes on its own line above the message, e.g. "T\nM". An empty Message
        // falls back to the default one.
        return TextUtils.isEmpty(title) ? message : title + "\n" + message;
    }
}
