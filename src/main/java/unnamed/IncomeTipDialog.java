package unnamed;

import android.view.View;

import cn.fenvatec.app.R;

/**
 * Explains how the month's income of voice answers is counted (the voice answer list's tip).
 */
public class IncomeTipDialog extends UcTipBaseDialog {
    @Override
    protected void showTip(View view) {
        // getText keeps the styling of the string resources, unlike getString.
        UcTipDialog.show(this, view, getText(R.string.uc_income_tip_title), getText(R.string.uc_income_tip_text),
                null, getText(R.string.uc_tip_known), null);
    }
}
