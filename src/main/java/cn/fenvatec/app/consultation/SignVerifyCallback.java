/*
 * Handles the signing reply for one uniqueId on behalf of PresSignBFragment. The message is parsed
 * as JSON. Three listed statuses send the user through fetchPhoneAndDownloadCert with a
 * RetrySignCallback that signs again; any other status, with its message, goes to
 * commitPrescription. A message that is not JSON is shown as a toast.
 */
package cn.fenvatec.app.consultation;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionRequester;
import unnamed.ResultCallback;

public class SignVerifyCallback implements ResultCallback {
    public final BaseActivity activity;
    public final String uniqueId;
    public final PresSignBFragment fragment;

    public SignVerifyCallback(PresSignBFragment fragment, BaseActivity baseActivity, String uniqueId) {
        this.fragment = fragment;
        this.activity = baseActivity;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onResult(String result, String message) {
        try {
            JSONObject jObj = new JSONObject(message);
            // Missing keys take PermissionRequester's defaults instead of failing, and the result
            // argument is never read.
            String status = jObj.optString("status", PermissionRequester.getDefaultStatus());
            String msg = jObj.optString("message", PermissionRequester.getDefaultMessage());
            // These statuses are handled first; signing is retried once that reports "0"
            if ("002x039".equals(status)
                    || "004x001".equals(status)
                    || "004x007".equals(status)) {
                PermissionRequester.fetchPhoneAndDownloadCert(activity, new RetrySignCallback(this));
            } else {
                // commitPrescription still drops the call if the status or message is empty.
                fragment.commitPrescription(status, msg, uniqueId);
            }
        } catch (JSONException e) {
            fragment.toast(message);
        }
    }
}
