package cn.fenvatec.app.consultation;

import unnamed.CaSignCallback;

public class RetrySignCallback implements CaSignCallback {
    public final SignVerifyCallback owner;

    public RetrySignCallback(SignVerifyCallback signVerifyCallback) {
        owner = signVerifyCallback;
    }

    @Override
    public void onSignResult(String result, String message) {
        // Any result other than "0" ends the flow silently, with no toast and no commit.
        if ("0".equals(result)) {
            owner.fragment.verifyCertificate(owner.activity, owner.uniqueId);
        }
    }
}
