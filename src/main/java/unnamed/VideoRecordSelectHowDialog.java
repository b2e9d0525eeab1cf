package unnamed;

import android.os.Bundle;

import cn.fenvatec.app.R;

/**
 * 选题说明：参数 A（可锁定的题数）、B（锁定时长）、C（审核不通过后的锁定时长）.
 */
public class VideoRecordSelectHowDialog extends ConfirmTipDialog {
    public VideoRecordSelectHowDialog() {
        super(R.string.video_record_str_32, 0, false);
    }

    @Override
    public CharSequence getMessage() {
        // Missing arguments or keys become empty strings, so the message still formats with three
        // blanks.
        Bundle args = getArguments();
        String a = args == null ? "" : args.getString("A", "");
        String b = args == null ? "" : args.getString("B", "");
        String c = args == null ? "" : args.getString("C", "");
        return getString(R.string.vr_select_how_message, a, b, c);
    }
}
