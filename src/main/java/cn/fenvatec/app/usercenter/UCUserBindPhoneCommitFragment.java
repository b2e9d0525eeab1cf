/*
 * Lets the user enter a new phone number, request an SMS code for it, have that code checked by
 * the server and then submit the number change. Typing in the phone field updates phone and the
 * get-code button; tapping that button calls requestSmsCode, and its success starts a 120-second
 * countdown on a background Timer that posts button updates to the UI thread. Typing four
 * characters into the code field triggers checkSmsCode. The shared fields phone, code and
 * codeValid then decide, through updateCommitButton, whether the commit button is enabled. Commit
 * calls submitChangePhone, which on success refetches user data and finishes with a Refresh flag
 * for the caller.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.Editable;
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
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ChangePhoneResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;

public class UCUserBindPhoneCommitFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Non-null only while a countdown is scheduled; scheduleCountdown and resetCountdown cancel it
     * before replacing or dropping it.
     */
    public Timer countdownTimer = null;
    /**
     * Seconds left on the get-code button; startCountdown sets it back to 120 and each timer tick
     * decrements it by one.
     */
    public int countdownSeconds = 120;
    /**
     * True from startCountdown until the countdown reaches zero or is reset; while it is true the
     * get-code button stays disabled and its clicks are ignored.
     */
    public boolean counting = false;
    /**
     * Guards requestSmsCode against a second getSMSCode call while one is pending.
     */
    public boolean requesting = false;
    /**
     * Trimmed text of the phone field, kept in sync by its TextWatcher and sent as mobile in all
     * three requests.
     */
    public String phone = "";
    /**
     * Trimmed text of the code field; a server check runs only when it holds exactly four
     * characters.
     */
    public String code = "";
    /**
     * Set true only by a successful checkSMSCode response, and set false when the code is not four
     * characters long or a check is requested, waiting or failed.
     */
    public boolean codeValid = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_bind_phone_commit, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.user_bind_phone_change_title);
        setToolbarBackEnabled(true);
        setupPhoneInput();
        setupCodeInput();
        setupCommitButton();
        // Cancels any timer left from setupPhoneInput and posts the default get-code text, enabled
        // only if phone is already non-empty.
        resetCountdown();
        // Clears the in-flight guard so the get-code button works on a fresh view.
        requesting = false;
    }

    public final void updateCommitButton() {
        TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            // Enabled only when both fields are non-empty and the last code check succeeded; for
            // example, with the phone filled and code 1234 but codeValid false, it stays disabled.
            commit.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && codeValid);
        }
    }

    public final void checkSmsCode() {
        // An empty code skips the server check entirely and leaves codeValid unchanged.
        if (!TextUtils.isEmpty(code)) {
            final Map<String, String> data = new HashMap<>();
            data.put("mobile", phone);
            data.put("code", code);
            // Sends the same act value that requestSmsCode used to obtain the code.
            data.put("act", "doctor_apply");
            request(AppCBSApi.class, "checkSMSCode", data, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    // Invalidates the code while the check is in flight, so the commit button
                    // cannot be pressed on a stale result.
                    codeValid = false;
                    updateCommitButton();
                }

                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    codeValid = false;
                    updateCommitButton();
                }

                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult result) {
                    // A null result counts as invalid, but only a non-null failure shows the
                    // server message.
                    codeValid = (result != null && result.isSuccess());

                    ImageView codeResult = (ImageView) findView(R.id.code_result);
                    if (codeResult != null) {
                        // The selected state of the result icon shows pass or fail, and the icon
                        // becomes visible once a check has completed.
                        codeResult.setSelected(codeValid);
                        codeResult.setVisibility(View.VISIBLE);
                    }

                    if (result != null && !result.isSuccess()) {
                        toast(result.getMsg());
                    }
                    updateCommitButton();
                }

                @Override
                public void onFailure(Call<CheckInviteCodeResult> call, Throwable t) {
                    codeValid = false;
                    updateCommitButton();
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    // Leaves codeValid as it was and only tells the user there is no network.
                    toast(getResString(R.string.dialog_text_m2));
                }
            });
        }
    }

    public final void submitChangePhone() {
        // Posts the current phone and code to changePhone; the button that calls this is enabled
        // only after a successful code check.
        final Map<String, String> data = new HashMap<>();
        data.put("mobile", phone);
        data.put("code", code);
        request(AppCBSApi.class, "changePhone", data, new ApiCallback<ChangePhoneResult>() {
            @Override
            public void onRequest(Call<ChangePhoneResult> call) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<ChangePhoneResult> call) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<ChangePhoneResult> call, ChangePhoneResult result) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                if (result != null) {
                    if (result.isSuccess()) {
                        // On success both the user status and the user info are refetched; only
                        // the info fetch has a callback, and that callback ends the screen.
                        SP.getInstance().fetchUserStatus(UCUserBindPhoneCommitFragment.this, null);
                        SP.getInstance().fetchUserInfo(UCUserBindPhoneCommitFragment.this, new ApiCallback<UserInfoResult>() {
                            @Override
                            public void onRequest(Call<UserInfoResult> call) {
                                showLoading();
                            }

                            @Override
                            public void onWaiting(Call<UserInfoResult> call) {
                                showLoading();
                            }

                            @Override
                            public void onResponse(Call<UserInfoResult> call, UserInfoResult result) {
                                // Whether the info fetch succeeds or fails, the phone change has
                                // already succeeded, so the screen finishes with a refresh either
                                // way.
                                hideLoading();
                                finishWithRefresh();
                            }

                            @Override
                            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                                hideLoading();
                                finishWithRefresh();
                            }

                            @Override
                            public void onNoNetwork(Call<UserInfoResult> call) {
                                toast(getResString(R.string.dialog_text_m2));
                            }
                        });
                    } else {
                        hideLoading();
                        toast(result.getMsg());
                    }
                } else {
                    // A null response is handled like a network error.
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<ChangePhoneResult> call, Throwable t) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<ChangePhoneResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    public final void finishWithRefresh() {
        // Waits for the user to confirm the dialog before finishing.
        showConfirmDialog(getResString(R.string.tip_text_i), new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                // The Refresh key matches what UCUserBindPhoneFragment reads in onActivityResult
                // to reload its phone row.
                data.putBoolean("Refresh", true);
                setResultAndFinish(data);
            }
        });
    }

    public final void requestSmsCode() {
        // Drops taps while a getSMSCode call is pending; otherwise the guard is set before the
        // request and cleared in onResponse, onFailure and onNoNetwork.
        if (requesting) return;
        requesting = true;
        final Map<String, String> data = new HashMap<>();
        data.put("mobile", phone);
        data.put("act", "doctor_apply");
        request(AppCBSApi.class, "getSMSCode", data, new ApiCallback<SMSCodeResult>() {
            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult result) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // The countdown starts only once the server reports success, and focus
                        // then moves to the code field.
                        startCountdown();
                        EditText input = (EditText) findView(R.id.code_input);
                        if (input != null) {
                            input.requestFocus();
                        }
                    } else {
                        toast(result.getMsg());
                        // On failure the get-code button is reset, so the user can retry at once.
                        resetCountdown();
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                    resetCountdown();
                }
                requesting = false;
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.debug("UCUserBindPhoneCommitFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
                requesting = false;
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
                requesting = false;
            }
        });
    }

    public final void setupCodeInput() {
        EditText codeInput = (EditText) findView(R.id.code_input);
        ImageView codeResult = (ImageView) findView(R.id.code_result);
        if (codeInput != null && codeResult != null) {
            // Four characters is also the exact length that triggers the server check below.
            NUtils.setMaxLength(codeInput, 4);
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    code = s.toString().trim();
                    // Exactly four characters triggers a check; any other length, such as after
                    // deleting one digit of 1234, marks the code invalid.
                    if (code.length() == 4) {
                        checkSmsCode();
                    } else {
                        codeValid = false;
                    }
                    // Runs on every edit, so a shortened code disables commit at once.
                    updateCommitButton();
                }
            });
            // The result icon stays hidden until a check completes.
            codeResult.setVisibility(View.GONE);
        }
    }

    public final void setupCommitButton() {
        TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            // Starts disabled; updateCommitButton is the only place that enables it.
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChangePhone();
                }
            });
        }
    }

    public final void setupPhoneInput() {
        EditText phoneInput = (EditText) findView(R.id.phone_input);
        final TextView getCode = (TextView) findView(R.id.get_code);
        if (phoneInput != null && getCode != null) {
            phoneInput.requestFocus();
            // Caps input at 11 characters, while the get-code button needs only a non-empty
            // number.
            NUtils.setMaxLength(phoneInput, 11);
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    phone = s.toString().trim();
                    // Keeps the get-code button disabled during a countdown even when the number
                    // changes.
                    getCode.setEnabled(!counting && phone.length() > 0);
                    updateCommitButton();
                }
            });
            getCode.setEnabled(!counting && phone.length() > 0);
            // When a countdown is marked as running, its ticks are rebound to this button.
            if (counting) {
                scheduleCountdown(getCode);
            }
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time, so a tap cannot start a second request during a
                    // countdown.
                    if (!counting) {
                        requestSmsCode();
                    }
                }
            });
        }
    }

    // Ticks once per second, updating the button text until the countdown reaches zero
    public final void scheduleCountdown(final TextView getCode) {
        // Cancels any previous timer so only one of them decrements countdownSeconds.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // Ticks at 0 ms and then every 1000 ms on the Timer's own thread; all view changes are
        // posted to the button's thread.
        countdownTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Starting from 120, the counter reads 0 on the 121st tick, about 120
                        // seconds in, which stops the timer and restores the default text.
                        if (countdownSeconds == 0) {
                            counting = false;
                            countdownTimer.cancel();
                            countdownTimer = null;
                            getCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    getCode.setText(R.string.get_code);
                                    getCode.setEnabled(phone.length() > 0);
                                }
                            });
                        } else {
                            getCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because the timer thread
                                    // decrements the counter right after posting, so it may
                                    // already be 0 when this runs.
                                    if (countdownSeconds == 0) {
                                        counting = false;
                                        Timer timer = countdownTimer;
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        countdownTimer = null;
                                        getCode.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getCode.setText(R.string.get_code);
                                                getCode.setEnabled(phone.length() > 0);
                                            }
                                        });
                                    } else {
                                        // Shows the counter value as it stands when this runnable
                                        // runs, not when it was posted.
                                        getCode.setText(formatResString(R.string.get_code_changed, countdownSeconds));
                                    }
                                }
                            });
                        }
                        // Decremented after every tick, including the tick that stops the timer.
                        countdownSeconds--;
                    }
                },
                0, 1000);
    }

    public final void startCountdown() {
        TextView getCode = (TextView) findView(R.id.get_code);
        if (getCode != null) {
            // Counting is marked before scheduling, so the phone watcher and the click handler
            // already see it.
            counting = true;
            getCode.setEnabled(false);
            // Restarts from 120 whatever value an earlier countdown left behind.
            countdownSeconds = 120;
            scheduleCountdown(getCode);
        }
    }

    public final void resetCountdown() {
        // Only a live timer clears counting; with no timer the flag is left as it is.
        if (countdownTimer != null) {
            counting = false;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final TextView getCode = (TextView) findView(R.id.get_code);
        if (getCode != null) {
            // Posted so the text and enabled state are set on the button's thread; the button is
            // enabled only when a phone number is present.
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
