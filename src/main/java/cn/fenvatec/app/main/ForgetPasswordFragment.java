/*
 * Lets a user reset a password by phone. Entering a phone number enables the get_code label, which
 * requests an SMS code and on success starts a 120-second countdown. Typing a 4-character code
 * sends it for checking, and the commit button enables only when phone, code and password are
 * non-empty and the check passed. Text watchers copy each input into the phone, smsCode and
 * password fields; the check callbacks set codeVerified and refresh the button. The countdown
 * fields are shared with CountdownTask, which changes them from a Timer thread and posts label
 * updates back to the UI thread.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.ChangePasswordResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;

public class ForgetPasswordFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        return view;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        TextView wptitle = (TextView)findView(R.id.wp_title);
        if (wptitle != null) wptitle.setText(R.string.wptitle_forget_pwd);
        // Each init method looks up its own views and does nothing when they are missing.
        initPhoneInput();
        initCodeInput();
        initPasswordInput();
        initCommitButton();
        // Cancels any timer left running and posts a reset of the code label, so the new view
        // starts with no active countdown; clearing smsRequesting lets a code be requested again.
        stopCountdown();
        smsRequesting = false;
    }

    /**
     * Trimmed copies of the three inputs, kept current by their text watchers and read by
     * updateCommitButton and by every request.
     */
    public String phone = "";
    public String smsCode = "";
    public String password = "";
    /**
     * Set only by a successful check response; an in-flight check, a failed check, or an edit that
     * leaves the code at other than 4 characters clears it.
     */
    public boolean codeVerified = false;
    /**
     * Example: phone and code filled and verified but password empty leaves commit disabled;
     * filling the password then enables it.
     */
    public final void updateCommitButton() {
        TextView commit = (TextView)findView(R.id.commit);
        if (commit != null) {
            boolean enabled = !TextUtils.isEmpty(phone)
                    && !TextUtils.isEmpty(smsCode)
                    && !TextUtils.isEmpty(password)
                    && codeVerified;
            commit.setEnabled(enabled);
        }
    }

    /**
     * Does nothing for an empty code; otherwise the callbacks below decide codeVerified and
     * refresh the commit button.
     */
    public final void checkSmsCode() {
        if (!TextUtils.isEmpty(smsCode)) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("code", smsCode);
            params.put("act", "forget_pwd");
            request(AppCBSApi.class, "checkSMSCode", params, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onFailure(Call<CheckInviteCodeResult> call, Throwable t) {
                    // A failed check counts as unverified and is reported with the dl_008 event.
                    codeVerified = false;
                    updateCommitButton();
                    trackEvent("dl_008");
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    // No network only shows a toast; codeVerified keeps whatever value it already
                    // had.
                    toast(getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    // While the check is being sent the code counts as unverified, so commit
                    // cannot be pressed on an older result.
                    codeVerified = false;
                    updateCommitButton();
                }

                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult result) {
                    // Null and unsuccessful results both count as unverified; the code_result icon
                    // is selected for a pass, unselected for a fail, and becomes visible on the
                    // first response.
                    codeVerified = result != null && result.isSuccess();
                    ImageView codeResult = (ImageView)findView(R.id.code_result);
                    if (codeResult != null) {
                        codeResult.setSelected(codeVerified);
                        codeResult.setVisibility(View.VISIBLE);
                    }
                    // A null result gets no toast here; only a server-reported failure shows its
                    // message.
                    if (result != null && !result.isSuccess()) {
                        toast(result.getMsg());
                    }
                    updateCommitButton();
                }

                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    // Same rule as onRequest: commit stays disabled while the answer is awaited.
                    codeVerified = false;
                    updateCommitButton();
                }
            });
        }
    }

    public final void changePassword() {
        BaseActivity activity = (BaseActivity) getActivity();
        // AudioUtils.checkPassword decides whether the password may be sent; when it returns false
        // no request is made.
        final boolean pass = AudioUtils.checkPassword(activity, password);
        if (!pass) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", smsCode);
        params.put("passwd", password);
        request(AppCBSApi.class, "changePassword", params, new ApiCallback<ChangePasswordResult>() {
            @Override
            public void onFailure(Call<ChangePasswordResult> call, Throwable t) {
                Logger2.log("ForgetPasswordFragment", call.toString());
                // Loading shown by onRequest or onWaiting is hidden again on failure and on
                // response.
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<ChangePasswordResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<ChangePasswordResult> call) {
                Logger2.log("ForgetPasswordFragment", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<ChangePasswordResult> call, ChangePasswordResult result) {
                Logger2.log("ForgetPasswordFragment", call.toString());
                hideLoading();
                // Success ends the flow with finish(); a server failure shows its own message and
                // a null result the generic network tip.
                if (result != null) {
                    if (result.isSuccess()) {
                        finish();
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(Call<ChangePasswordResult> call) {
                Logger2.log("ForgetPasswordFragment", call.toString());
                showLoading();
            }
        });
    }

    /**
     * True while a getSMSCode request is outstanding, so repeated taps send only one; cleared on
     * failure, on no network and on any response.
     */
    public boolean smsRequesting = false;
    public final void sendSmsCode() {
        if (smsRequesting) return;
        smsRequesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("act", "forget_pwd");
        request(AppCBSApi.class, "getSMSCode", params, new ApiCallback<SMSCodeResult>() {
            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.log("LoginActivity", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
                // Clearing the flag here lets the user tap get_code again right after a failed
                // send.
                smsRequesting = false;
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
                smsRequesting = false;
            }

            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.log("LoginActivity", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult result) {
                Logger2.log("LoginActivity", call.toString());
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only a successful send starts the countdown, and focus moves to the code
                        // input so the code can be typed at once.
                        startCountdown();
                        final EditText codeInput = (EditText)findView(R.id.code_input);
                        if (codeInput != null) codeInput.requestFocus();
                    } else {
                        toast(result.getMsg());
                        // Any unsuccessful or null response resets the label through stopCountdown
                        // so a new code can be requested.
                        stopCountdown();
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                    stopCountdown();
                }
                smsRequesting = false;
            }

            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.log("LoginActivity", call.toString());
                showLoading();
            }
        });
    }

    public final void initCodeInput() {
        final EditText codeInput = (EditText)findView(R.id.code_input);
        final ImageView codeResult = (ImageView)findView(R.id.code_result);
        if (codeInput != null && codeResult != null) {
            // The 4-character cap matches the exact length that triggers a check below.
            NUtils.setMaxLength(codeInput, 4);
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    smsCode = s.toString().trim();
                    // Example: typing "123" clears codeVerified and keeps commit disabled; the
                    // fourth character calls checkSmsCode, whose callbacks set the flag later.
                    if (smsCode.length() == 4) {
                        checkSmsCode();
                    } else {
                        codeVerified = false;
                    }
                    // Runs at once with codeVerified as it stands; the check's own callbacks
                    // refresh the button again when they fire.
                    updateCommitButton();
                }
            });
            // The result icon stays hidden until a check response arrives.
            codeResult.setVisibility(View.GONE);
        }
    }

    public final void initCommitButton() {
        TextView commit = (TextView)findView(R.id.commit);
        if (commit != null) {
            // Commit starts disabled; updateCommitButton is the only other place that enables it.
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePassword();
                }
            });
        }
    }

    public final void initPhoneInput() {
        final EditText phoneInput = (EditText)findView(R.id.phone_input);
        final TextView getCode = (TextView)findView(R.id.get_code);
        if (phoneInput != null && getCode != null) {
            phoneInput.requestFocus();
            // Phone input takes focus first and is capped at 11 characters.
            NUtils.setMaxLength(phoneInput, 11);
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    phone = s.toString().trim();
                    // Example: clearing the phone during a countdown keeps get_code disabled, and
                    // at the end of the countdown it is re-enabled only if a phone is present.
                    getCode.setEnabled(!counting && phone.length() > 0);
                    updateCommitButton();
                }
            });
            getCode.setEnabled(!counting && phone.length() > 0);
            // If a countdown is still marked as running, a new timer is started on this label so
            // the ticks drive this view.
            if (counting) {
                startTimer(getCode);
            }
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks during a countdown are ignored; dl_005 is tracked whenever no
                    // countdown runs, even if sendSmsCode returns early because a request is
                    // outstanding.
                    if (!counting) {
                        sendSmsCode();
                        trackEvent("dl_005");
                    }
                }
            });
        }
    }

    public final void initPasswordInput() {
        final EditText passwordInput = (EditText)findView(R.id.password_input);
        final ImageView passwordHint = (ImageView)findView(R.id.password_hint);
        if (passwordInput != null && passwordHint != null) {
            passwordInput.setHint(R.string.forget_password_pwd_hint);
            // The password starts visible, with the eye icon selected, and is capped at 14
            // characters.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHint.setSelected(true);
            NUtils.setMaxLength(passwordInput, 14);
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    password = s.toString().trim();
                    updateCommitButton();
                }
            });
            passwordHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact TEXT|PASSWORD type counts as hidden and switches to visible
                    // (dl_006); any other type, including the initial visible one, switches to
                    // hidden (dl_007).
                    if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordHint.setSelected(true);
                        trackEvent("dl_006");
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordHint.setSelected(false);
                        trackEvent("dl_007");
                    }
                    // Puts the cursor back at the end of the text after the type change.
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            });
            // Syncs the icon with the current type: selected means the text is shown.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordHint.setSelected(false);
            } else {
                passwordHint.setSelected(true);
            }
        }
    }

    /**
     * Seconds left, read and decremented by CountdownTask on its Timer thread and reset to 120 by
     * startCountdown.
     */
    public int countdownSeconds = 120;
    /**
     * True while a countdown runs; it keeps get_code disabled and is cleared when the count
     * reaches zero or stopCountdown cancels the timer.
     */
    public boolean counting = false;
    /**
     * At most one Timer exists: startTimer cancels the old one, and the zero tick or stopCountdown
     * sets this to null.
     */
    public Timer countdownTimer;

    public final void startTimer(final TextView label) {
        // Cancelling first keeps two CountdownTasks from decrementing the same count.
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new Timer();
        // Ticks start at once and repeat every 1000 ms; from 120, the ticks at 0 s through 119 s
        // see a nonzero count, and the tick at 120 s sees zero and resets the label.
        countdownTimer.schedule(new CountdownTask(this, label), 0, 1000);
    }

    public final void startCountdown() {
        TextView getCode = (TextView)findView(R.id.get_code);
        // Without the get_code label nothing changes, so counting is never set without a timer
        // behind it.
        if (getCode != null) {
            counting = true;
            getCode.setEnabled(false);
            // Always restarts from the full 120 seconds, even if an earlier count was cut short.
            countdownSeconds = 120;
            startTimer(getCode);
        }
    }

    public final void stopCountdown() {
        if (countdownTimer != null) {
            // counting is cleared only when a timer exists, which holds whenever counting was set
            // by startCountdown.
            counting = false;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final TextView getCode = (TextView)findView(R.id.get_code);
        if (getCode != null) {
            // The label reset is posted so it runs on the UI thread after current work; get_code
            // is enabled only if a phone is entered.
            getCode.post(new Runnable() {
                @Override
                public void run() {
                    getCode.setText(R.string.get_code);
                    getCode.setEnabled(phone.length() > 0);
                }
            });
        }
    }
}
