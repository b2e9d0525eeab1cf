package unnamed;

import android.view.View;

/**
 * Shows the score (argument "Score") the doctor's answers earned.
 */
public class ScoreDialog extends UcTipDialog {
    @Override
    protected void showTip(View view) {
        // With no arguments or no Score, 0 points are shown.
        show(this, view, "您的评分", "您本期的服务评分为 " + (getArguments() == null ? 0 : getArguments().getInt("Score", 0)) + " 分", "", "知道了", null);
    }
}
