/*
 * Called after the certificate step that SignVerifyCallback starts. A result of "0" reruns
 * verifyCertificate with the owner's activity and uniqueId; any other result does nothing.
 */
package cn.fenvatec.app.consultation;

import unnamed.ResultCallback;

public class RetrySignCallback implements ResultCallback {
    public final SignVerifyCallback owner;

    public RetrySignCallback(SignVerifyCallback signVerifyCallback) {
        owner = signVerifyCallback;
    }

    @Override
    public void onResult(String result, String message) {
        if ("0".equals(result)) {
            owner.fragment.verifyCertificate(owner.activity, owner.uniqueId);
        }
    }
}
