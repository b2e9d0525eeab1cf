package unnamed;

import android.view.View;

import cn.fenvatec.app.R;

/**
 * The authentication video is shorter than 5 seconds: the confirm listener starts a new take.
 */
public class VideoTooShortDialog extends UcTipBaseDialog {
    @Override
    protected void showTip(View view) {
        // The fourth argument is null, and the retake label goes with this::confirm.
        UcTipDialog.show(this, view, getText(R.string.uc_video_short_title), getText(R.string.uc_video_short_text),
                null, getText(R.string.uc_video_short_retake), this::confirm);
    }
}
