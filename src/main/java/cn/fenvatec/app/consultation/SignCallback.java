/*
 * Receives the signing result as a JSON string and decides the next step. Three specific status
 * codes send the user through the phone and certificate step, wrapped in a SignDialogCallback that
 * retries signing. Any other status is submitted through commitPres with the same uniqueId.
 */
package cn.fenvatec.app.consultation;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionRequester;
import unnamed.ResultCallback;

public class SignCallback implements ResultCallback {
    public final PresSignFragment fragment;
    public final BaseActivity activity;
    public final String uniqueId;

    public SignCallback(PresSignFragment fragment, BaseActivity activity, String uniqueId) {
        this.fragment = fragment;
        this.activity = activity;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onResult(String code, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String status = json.optString("status", PermissionRequester.getDefaultStatus());
            String message = json.optString("message", PermissionRequester.getDefaultMessage());
            if ("002x039".equals(status) || "004x001".equals(status) || "004x007".equals(status)) {
                PermissionRequester.fetchPhoneAndDownloadCert(activity, new SignDialogCallback(SignCallback.this));
            } else {
                fragment.commitPres(status, message, uniqueId);
            }
        } catch (JSONException e) {
            // Data that is not valid JSON is shown to the user as it is, and nothing is submitted.
            fragment.toast(data);
        }
    }
}
