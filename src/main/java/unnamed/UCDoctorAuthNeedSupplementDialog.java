package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Asks the doctor (argument "DoctorName") to supplement the authentication material; confirming opens the supplement page.
 */
public class UCDoctorAuthNeedSupplementDialog extends UcTipDialog {
    public final String doctorName() {
        Bundle args = getArguments();
        // Missing arguments or a missing name give "", so the text then starts directly with 医生.
        return args == null ? "" : args.getString("DoctorName", "");
    }

    @Override
    protected void showTip(View view) {
        show(this, view, "认证资料待补充", doctorName() + "医生，您的认证资料需要补充，请尽快完善。", "稍后", "去补充", this::confirm);
    }
}
