package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import cn.fenvatec.app.R;

/**
 * 视频认证提示（参数 Title、Content），确认后去录认证视频.
 */
public class VideoAuthDialog extends ConfirmTipDialog {
    public VideoAuthDialog() {
        super(R.string.vr_video_auth_ok, R.string.vr_video_auth_message, true);
    }

    public void setOnConfirm(Runnable action) {
        this.confirmAction = action;
    }

    @Override
    public CharSequence getMessage() {
        Bundle args = getArguments();
        String title = args == null ? "" : args.getString("Title", "");
        String content = args == null ? "" : args.getString("Content", "");
        // Without Content, the default message is used and Title is ignored.
        if (TextUtils.isEmpty(content)) {
            return super.getMessage();
        }
        // Title and Content go on separate lines ("A\nB"). Content stands alone when Title is
        // empty.
        return TextUtils.isEmpty(title) ? content : title + "\n" + content;
    }
}
