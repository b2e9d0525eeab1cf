package unnamed;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;

/**
 * The headset prize pop-up (shown at most three times, see PopupDialogUtils): the action opens the
 * prize page and stops the pop-up.
 */
public class AskHeadsetPrizeDialog extends PopupDialog {
    public AskHeadsetPrizeDialog() {
    }

    @Override
    public int getActionText() {
        return R.string.popup_headset_prize_action;
    }

    @Override
    public void onAction() {
        // Stopped before super.onAction opens the prize page.
        SP.getInstance().disableAskHeadsetPrize();
        super.onAction();
    }
}
