package unnamed;

import android.view.View;

import cn.fenvatec.app.R;

/**
 * Asks before the recorded authentication video is dropped: the confirm listener discards the take.
 */
public class VideoExitConfirmDialog extends UcTipBaseDialog {
    @Override
    protected void showTip(View view) {
        // Keep only closes the dialog. Discard closes it and then runs the confirm listener.
        UcTipDialog.show(this, view, getText(R.string.uc_video_exit_title), getText(R.string.uc_video_exit_text),
                getText(R.string.uc_video_exit_keep), getText(R.string.uc_video_exit_discard), this::confirm);
    }
}
