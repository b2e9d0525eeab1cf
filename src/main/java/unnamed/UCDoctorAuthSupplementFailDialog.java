package unnamed;

import android.view.View;

/**
 * Tells the doctor the supplemented authentication material did not pass review; confirming opens the supplement page again.
 */
public class UCDoctorAuthSupplementFailDialog extends UcTipDialog {
    @Override
    protected void showTip(View view) {
        // Ok closes the dialog and then runs confirm, which does nothing without an onConfirm.
        show(this, view, "补充资料未通过", "您补充的认证资料未通过审核，请重新提交。", "稍后", "重新提交", this::confirm);
    }
}
