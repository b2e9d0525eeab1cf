/*
 * Runs the recover-password screen, which has three steps: request an SMS code for the entered
 * phone, type the 4-character code, and set a new password. A successful code request starts a
 * 120-second countdown on the get-code button. CountdownTask drives that countdown on a Timer
 * thread, and its runnables on the UI thread; they change the countdown fields through the
 * package-level static accessors. Typing four code characters starts server verification. Commit
 * is enabled only when phone, code and password are non-empty and the code has passed. Submitting
 * checks the password locally, then sends mobile, code and passwd, and on success shows a toast
 * and passes finish to it.
 */
package cn.fenvatec.app.usercenter;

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
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ChangePasswordResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.UserInfoResult;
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

/**
 * 设置--找回密码
 */
public class UCChangePasswordFragment extends BaseFragment<ActivityViewModel> {

    private static final String TAG = "UCChangePasswordFragment";

    // 计时器
    private int countdownSeconds = 120;
    /**
     * True while a countdown runs. The phone watcher and the get-code click read it to keep
     * requests blocked; the timer tasks clear it at zero, and resetCountdown clears it when it
     * cancels a timer.
     */
    private boolean isCounting = false;
    /**
     * Fires CountdownTask every second; null when no countdown runs. Both timer tasks cancel it
     * and set it to null when they see zero.
     */
    private Timer countdownTimer;
    /**
     * Blocks a second SMS request while one is in flight. onResponse, onFailure and onNoNetwork
     * clear it.
     */
    private boolean isRequesting = false;

    // 输入
    private String phone = "";
    /**
     * Trimmed code text. A length of exactly 4 triggers server verification.
     */
    private String code = "";
    /**
     * Trimmed password text. AudioUtils.checkPassword checks it only at submit time.
     */
    private String pwd = "";

    // 是否通过验证码校验
    private boolean isCodeChecked = false;

    // 供倒计时任务使用
    static String getPhone(UCChangePasswordFragment fragment) {
        // The finish runnables read it to decide whether the re-enabled get-code button may be
        // clickable.
        return fragment.phone;
    }

    static void setCounting(UCChangePasswordFragment fragment, boolean counting) {
        // Called with false from the timer thread by CountdownTask and from the UI thread by
        // TimerTickRunnable.
        fragment.isCounting = counting;
    }

    static int getCountdownSeconds(UCChangePasswordFragment fragment) {
        return fragment.countdownSeconds;
    }

    static void decrementCountdown(UCChangePasswordFragment fragment) {
        // Called after every CountdownTask run, including the one that finds zero. beginCountdown
        // restores 120 before the next countdown.
        fragment.countdownSeconds--;
    }

    static Timer getCountdownTimer(UCChangePasswordFragment fragment) {
        return fragment.countdownTimer;
    }

    static void setCountdownTimer(UCChangePasswordFragment fragment, Timer timer) {
        fragment.countdownTimer = timer;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.setting_change_pwd_title);
        setToolbarBackEnabled(true);

        setupPhoneInput();
        setupCodeInput();
        setupPasswordInput();
        // The phone watcher may already have evaluated the commit button while prefilling; this
        // step disables it again, and later changes go through updateCommitButton.
        setupCommitButton();

        // Cancels any leftover timer and restores the get-code label. isRequesting is cleared so
        // that a flag left from an earlier view does not block taps.
        resetCountdown();
        isRequesting = false;
    }

    private void setupPhoneInput() {
        TextView et = (TextView) findView(R.id.phone_input);
        TextView tv = (TextView) findView(R.id.get_code);
        if (et != null && tv!= null) {
            et.requestFocus();
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the trimmed number. Get-code is enabled only when no
                    // countdown runs and the number is non-empty.
                    phone = s.toString().trim();
                    tv.setEnabled(!isCounting && phone.length() > 0);
                    updateCommitButton();
                }
            });

            // The watcher is attached before this setText, so prefilling the saved mobile also
            // stores phone and refreshes both buttons.
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo != null) {
                et.setText(userStatusInfo.getMobile());
            }
            // Repeated here because the watcher never fires when there is no saved user info.
            tv.setEnabled(!isCounting && phone.length() > 0);

            // When a countdown was already running, a new timer continues from the current
            // countdownSeconds against this button.
            if (isCounting) {
                startCountdown(tv);
            }

            tv.setOnClickListener(v -> {
                // Taps during a countdown are ignored even if the button happens to be enabled.
                if (!isCounting) {
                    requestSmsCode();
                }
            });
        }
    }

    private void setupCodeInput() {
        EditText et = (EditText) findView(R.id.code_input);
        ImageView result = (ImageView) findView(R.id.code_result);
        if (et != null && result != null) {
            // Four characters, matching the exact-length check below.
            NUtils.setMaxLength(et, 4);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    code = s.toString().trim();
                    // Verification starts only at exactly 4 characters. Any other length clears
                    // isCodeChecked, so editing a verified code disables commit until a new check
                    // passes.
                    if (code.length() == 4) {
                        verifySmsCode();
                    } else {
                        isCodeChecked = false;
                    }
                    updateCommitButton();
                }
            });
            // The pass/fail icon stays hidden until the first verification response.
            result.setVisibility(View.GONE);
        }
    }

    private void setupPasswordInput() {
        EditText et = (EditText) findView(R.id.password_input);
        ImageView hint = (ImageView) findView(R.id.password_hint);
        if (et != null && hint != null) {
            et.setHint(R.string.forget_password_pwd_hint);
            // The field starts as visible text. The hint icon's selected state means the text is
            // visible.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            hint.setSelected(true);
            NUtils.setMaxLength(et, 14);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    pwd = s.toString().trim();
                    updateCommitButton();
                }
            });
            hint.setOnClickListener(v -> {
                // Toggles between hidden and visible password input, keeping the icon's selected
                // state in step.
                if (et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    hint.setSelected(true);
                } else {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hint.setSelected(false);
                }
                // Puts the cursor back at the end of the text after the type switch.
                et.setSelection(et.getText().length());
            });

            // Syncs the icon with the type actually set. After the visible type chosen above, this
            // selects it.
            if (et.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                hint.setSelected(false);
            } else {
                hint.setSelected(true);
            }
        }
    }

    private void setupCommitButton() {
        TextView tv = (TextView) findView(R.id.commit);
        if (tv != null) {
            // Stays disabled until updateCommitButton finds all inputs filled and the code
            // verified.
            tv.setEnabled(false);
            tv.setOnClickListener(v -> {
                submitPasswordChange();
            });
        }
    }

    private void updateCommitButton() {
        TextView tv = (TextView) findView(R.id.commit);
        if (tv != null) {
            // For example, phone "13800000000", code "1234", isCodeChecked true but pwd empty
            // leaves the button disabled.
            tv.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd) && isCodeChecked);
        }
    }

    private void requestSmsCode() {
        // Re-entrancy guard: a second tap before the callback returns does nothing.
        if (isRequesting) return;
        isRequesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The same act value is sent when checking the code.
        params.put("act", "forget_pwd");
        request(AppCBSApi.class, "getSMSCode", params, new ApiCallback<SMSCodeResult>() {
            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult response) {
                Logger2.log(TAG, call.toString());
                hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // Only a successful response starts the countdown and moves focus to the
                        // code field.
                        beginCountdown();
                        EditText et = (EditText) findView(R.id.code_input);
                        if (et != null) {
                            et.requestFocus();
                        }
                    } else {
                        toast(response.getMsg());
                        // A server rejection or a null response restores the label and enables the
                        // button based on the current phone.
                        resetCountdown();
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                    resetCountdown();
                }
                isRequesting = false;
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.log(TAG, call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
                // No countdown was started, so clearing the in-flight flag is all that is reset
                // here.
                isRequesting = false;
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
                isRequesting = false;
            }

            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.log(TAG, call.toString());
                // onWaiting and onRequest both show loading. onResponse and onFailure hide it.
                showLoading();
            }

            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.log(TAG, call.toString());
                showLoading();
            }
        });
    }

    private void verifySmsCode() {
        // The caller passes only a 4-character code, so this guard matters only for direct calls.
        if (!TextUtils.isEmpty(code)) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("code", code);
            params.put("act", "forget_pwd");
            request(AppCBSApi.class, "checkSMSCode", params, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult response) {
                    // A null response counts as not verified. The icon is selected for a pass and
                    // unselected for a fail.
                    isCodeChecked = response != null && response.isSuccess();
                    ImageView result = (ImageView) findView(R.id.code_result);
                    if (result != null) {
                        result.setSelected(isCodeChecked);
                        result.setVisibility(View.VISIBLE);
                    }
                    // Only an explicit server rejection shows its message; a null response fails
                    // silently.
                    if (response != null && !response.isSuccess()) {
                        toast(response.getMsg());
                    }
                    updateCommitButton();
                }

                @Override
                public void onFailure(Call<CheckInviteCodeResult> call, Throwable t) {
                    isCodeChecked = false;
                    updateCommitButton();
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    // Only shows a toast; isCodeChecked is left as it is.
                    toast(getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    // While a check is pending, isCodeChecked is false so commit stays disabled
                    // until a success response arrives.
                    isCodeChecked = false;
                    updateCommitButton();
                }

                @Override
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    isCodeChecked = false;
                    updateCommitButton();
                }
            });
        }
    }

    private void submitPasswordChange() {
        // When AudioUtils.checkPassword rejects pwd, no request is sent.
        if (!AudioUtils.checkPassword((BaseActivity) getActivity(), pwd)) {
            return;
        }
        // Unlike the SMS calls, no act parameter is sent here.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("passwd", pwd);
        request(AppCBSApi.class, "changePassword", params, new ApiCallback<ChangePasswordResult>() {
            @Override
            public void onResponse(Call<ChangePasswordResult> call, ChangePasswordResult response) {
                Logger2.log(TAG, call.toString());
                hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        String tip = response.getMsg();
                        // An empty server message falls back to a local success text.
                        if (TextUtils.isEmpty(tip)) {
                            tip = getResString(R.string.tip_text_t);
                        }
                        String finalTip = tip;
                        // finish is handed to toast as a callback rather than called directly
                        // here.
                        toast(finalTip, () -> finish());
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResult> call, Throwable t) {
                Logger2.log(TAG, call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<ChangePasswordResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onWaiting(Call<ChangePasswordResult> call) {
                Logger2.log(TAG, call.toString());
                showLoading();
            }

            @Override
            public void onRequest(Call<ChangePasswordResult> call) {
                Logger2.log(TAG, call.toString());
                showLoading();
            }
        });
    }

    private void startCountdown(TextView timerView) {
        // Cancels any earlier timer so only one task changes the counter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The first run is immediate, then one every 1000 ms. Starting from 120, the task sees 0
        // on its 121st run, about 120 seconds later.
        countdownTimer.schedule(new CountdownTask(this, timerView), 0, 1000);
    }

    private void beginCountdown() {
        TextView tv = (TextView) findView(R.id.get_code);
        if (tv != null) {
            // isCounting is set before the timer starts, so phone edits and taps keep the button
            // disabled from the first second.
            isCounting = true;
            tv.setEnabled(false);
            // Restored here because a finished countdown leaves the counter at -1.
            countdownSeconds = 120;
            startCountdown(tv);
        }
    }

    private void resetCountdown() {
        // isCounting is cleared only when a timer existed to cancel.
        if (countdownTimer != null) {
            isCounting = false;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TextView tv = (TextView) findView(R.id.get_code);
        if (tv != null) {
            // Posted to the view's queue, so it runs after any tick or finish runnables already
            // queued by a timer task and its text wins.
            tv.post(() -> {
                tv.setText(R.string.get_code);
                tv.setEnabled(phone.length() > 0);
            });
        }
    }
}
