/*
 * Restarts signing with the original fragment, activity and uniqueId when the phone and
 * certificate step reports code "0"; any other code ends the flow.
 */
package cn.fenvatec.app.consultation;

import unnamed.ResultCallback;

public class SignDialogCallback implements ResultCallback {
    public final SignCallback callback;

    public SignDialogCallback(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String code, String extras) {
        if ("0".equals(code)) {
            callback.fragment.startCaSign(callback.activity, callback.uniqueId);
        }
    }
}
