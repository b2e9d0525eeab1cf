/*
 * Runs the second step of a registration flow. It takes a phone number and an invite code from the
 * fragment arguments, requests an SMS code, checks the typed code with the server, then submits
 * code, phone, password and invite code. Text watchers on the code and password fields update
 * shared fields and call updateCommitButton, which enables commit only when both are non-empty and
 * the latest server check of the code passed. After a successful SMS request a Timer counts down
 * and keeps the get-code button disabled; reSetCodeSend stops it and restores the button.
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
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.RegisterResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.common.ResizeActivity;

import com.dalritec.core.base.BaseApplication;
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

public class RegisterCommitFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Seconds left in the resend countdown; each timer tick decrements it, and beginResetCode sets
     * it back to 120 before a new run.
     */
    private int reSendCodeCounter = 120;
    /**
     * True while the countdown runs; trySendCodeWhenEnter skips requests while it is set, and
     * setupCodeInput keeps get_code disabled.
     */
    private boolean isReSending = false;
    /**
     * Set for the span of a getSMSCode call so that doRequest returns early on a second tap; the
     * response, failure and no-network callbacks clear it.
     */
    private boolean isCodeRequest = false;
    /**
     * At most one timer is kept here; autoResetCodeSend cancels any previous one before scheduling
     * a new one.
     */
    private Timer timer;


    private String cellphone = "";
    private String code = "";
    private String password = "";
    private String invite_code = "";
    /**
     * Result of the last checkSMSCode call for the current code; cleared when the code is not four
     * characters and while a check is pending.
     */
    private boolean isCodeCheckValid = false;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_commit, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        TextView wp_title = (TextView) findView(R.id.wp_title);
        if (wp_title != null) wp_title.setText(R.string.wptitle_register);

        // On first creation this runs before the arguments are read, so cellphone is still empty
        // here and get_code starts disabled.
        setupCodeInput();
        setupPasswordInput();
        setupCommitButton();

        // 重置倒计时
        reSetCodeSend();
        // Cleared so the automatic request below is not blocked by a flag left set earlier.
        isCodeRequest = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            cellphone = bundle.getString("phone", "");
            invite_code = bundle.getString("invite_code", "");
        }

        // With a phone number the SMS code is requested at once; without one no request is sent
        // and get_code stays disabled.
        if (!TextUtils.isEmpty(cellphone)) {
            trySendCodeWhenEnter();
        }
    }

    private void setupCodeInput() {
        final EditText code_input = (EditText) findView(R.id.code_input);
        // 请求验证码
        final TextView get_code = (TextView) findView(R.id.get_code);
        if (get_code != null) {
            get_code.setEnabled(!isReSending && cellphone.length() > 0);
            // If a countdown was already running when the view is built again, a new timer drives
            // the new button, continuing from the current counter value.
            if (isReSending) {
                autoResetCodeSend(get_code);
            }
            get_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trySendCodeWhenEnter();
                }
            });
        }
        final ImageView code_result = (ImageView) findView(R.id.code_result);
        if (code_input != null && code_result != null) {
            // 范围限定, 默认获得焦点
            NUtils.setMaxLength(code_input, 4);
            code_input.requestFocus();
            // 验证码校验
            code_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    code = s.toString().trim();
                    // Only a full four-character code is checked; typing "123" clears
                    // isCodeCheckValid, and the fourth digit starts a checkSMSCode call whose
                    // callbacks set the flag.
                    if (code.length() == 4) {
                        // 提交服务端校验验证码
                        doCheckCode();
                    } else {
                        // 标记校验未通过
                        isCodeCheckValid = false;
                    }
                    // The check result arrives asynchronously, and its callbacks call
                    // updateCommitButton again.
                    updateCommitButton();
                }
            });
            // 隐藏检验结果
            code_result.setVisibility(View.GONE);
        }
    }

    private void setupPasswordInput() {
        final EditText password_input = (EditText) findView(R.id.password_input);
        final ImageView password_hint = (ImageView) findView(R.id.password_hint);
        if (password_input != null && password_hint != null) {
            password_input.setHint(R.string.register_commit_pwd_hint);
            // The field starts with the text visible, and a selected password_hint marks the
            // visible state.
            password_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            password_hint.setSelected(true);
            NUtils.setMaxLength(password_input, 14);
            password_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    password = s.toString().trim();
                    updateCommitButton();
                }
            });
            password_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, the hidden mode set
                    // in the else branch, so each click toggles between hidden and visible and
                    // keeps the hint's selected state in step.
                    if (password_input.getInputType() == 129) {
                        password_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        password_hint.setSelected(true);
                    } else {
                        password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password_hint.setSelected(false);
                    }
                    // Places the cursor after the last character once the input type has been
                    // swapped.
                    password_input.setSelection(password_input.getText().length());
                }
            });
            // Matches the hint's selected state to the input type actually in effect on the field.
            if (password_input.getInputType() == 129) {
                password_hint.setSelected(false);
            } else {
                password_hint.setSelected(true);
            }
        }
    }

    private void setupCommitButton() {
        final TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            // Starts disabled; updateCommitButton is the only place that enables it.
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommit();
                    // The tracking event is sent on each tap, before the asynchronous registration
                    // result is known.
                    trackEvent("110003");
                }
            });
        }
    }

    private void updateCommitButton() {
        final TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            // Both values are trimmed by the watchers, so a password of only spaces counts as
            // empty and keeps the button disabled.
            boolean codeCheck = !TextUtils.isEmpty(code);
            boolean psCheck = !TextUtils.isEmpty(password);
            commit.setEnabled(codeCheck && psCheck && isCodeCheckValid);
        }
    }

    private void trySendCodeWhenEnter() {
        final TextView get_code = (TextView) findView(R.id.get_code);
        // 未在计时状态, 可以请求
        if (!isReSending && get_code != null) {
            doRequest();
        }
    }

    private void doCheckCode() {
        // From the watcher this is reached only with a four-character code.
        if (!TextUtils.isEmpty(code)) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", cellphone);
            params.put("code", code);
            // The same act value is used in doRequest, so the check targets the code requested for
            // the same mobile.
            params.put("act", "doctor_apply");
            request(AppCBSApi.class, "checkSMSCode", params, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    isCodeCheckValid = false;
                    updateCommitButton();
                }

                @Override
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    isCodeCheckValid = false;
                    updateCommitButton();
                }

                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult resp) {
                    // A null response counts as a failed check without a toast; only a non-null
                    // unsuccessful response shows its message.
                    isCodeCheckValid = (null != resp && resp.isSuccess());
                    final ImageView code_result = (ImageView) findView(R.id.code_result);
                    if (code_result != null) {
                        code_result.setSelected(isCodeCheckValid);
                        code_result.setVisibility(View.VISIBLE);
                    }
                    // The server's own message is shown for a rejected code, while code_result
                    // above shows the selected or unselected state.
                    if (null != resp && !resp.isSuccess()) {
                        toast(resp.getMsg());
                    }
                    updateCommitButton();
                }

                @Override
                public void onFailure(Call<CheckInviteCodeResult> call, Throwable t) {
                    isCodeCheckValid = false;
                    updateCommitButton();
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    // With no network the flag and the code_result icon keep their current state;
                    // only a toast is shown.
                    toast(getResString(R.string.dialog_text_m2));
                }
            });
        }
    }


    /**
     * 执行请求，如果不想重复请求，请使用"trySendCodeWhenEnter"
     */
    private void doRequest() {
        // Keeps overlapping SMS requests from starting; trySendCodeWhenEnter adds the countdown
        // check on top of this one.
        if (isCodeRequest)
            return;
        isCodeRequest = true;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", cellphone);
        params.put("act", "doctor_apply");
        request(AppCBSApi.class, "getSMSCode", params, new ApiCallback<SMSCodeResult>() {
            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult resp) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                hideLoading();
                if (null != resp) {
                    if (resp.isSuccess()) {
                        // The countdown starts only after the server confirms the code was sent.
                        beginResetCode();

                        EditText code_input = (EditText) findView(R.id.code_input);
                        if (code_input != null) code_input.requestFocus();
                    } else {
                        toast(resp.getMsg());
                        // On a rejection the button text and enabled state are restored so the
                        // user can request again at once.
                        reSetCodeSend();
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                    reSetCodeSend();
                }
                isCodeRequest = false;
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                // The countdown only starts on success, so after a failure the button keeps the
                // state it had.
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
                isCodeRequest = false;
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
                isCodeRequest = false;
            }
        });
    }

    /**
     * 执行注册
     */
    private void doCommit() {
        // Sends the code that passed checkSMSCode, together with the phone and invite code read
        // from the arguments.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mobile", cellphone);
        params.put("passwd", password);
        params.put("invite_code", invite_code);
        request(AppCBSApi.class, "registerStep2", params, new ApiCallback<RegisterResult>() {
            @Override
            public void onWaiting(Call<RegisterResult> call) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onRequest(Call<RegisterResult> call) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onResponse(Call<RegisterResult> call, RegisterResult resp) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                hideLoading();
                if (null != resp) {
                    if (resp.isSuccess()) {
                        // Auth info is saved before the next screen, SetDoctorInfoFragment, opens
                        // in ResizeActivity with its toolbar navigation icon hidden.
                        YLApplication.saveAuthInfo(resp.getUserAuthInfo());

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("HideToolbarNavigationIcon", true);
                        BaseApplication.getInstance().startFragment(SetDoctorInfoFragment.class, ResizeActivity.class, bundle);
                    } else {
                        toast(resp.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                Logger2.debug("RegisterCommitFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<RegisterResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * 开启倒计时
     */
    private void autoResetCodeSend(final TextView view) {
        // Cancelling first means that calling this again while a countdown runs never leaves two
        // timers updating the same button.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; when the counter reaches 0 the timer stops itself and
                // posts the button reset to the UI thread.
                if (reSendCodeCounter == 0) {
                    isReSending = false;
                    timer.cancel();
                    timer = null;

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            resetCodeButtonText(view);
                        }
                    });
                } else {
                    // Text changes must run on the UI thread, so each tick posts to the view; the
                    // posted code checks the counter again because the timer thread may have
                    // changed it before the post runs.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reSendCodeCounter == 0) {
                                isReSending = false;
                                timer.cancel();
                                timer = null;

                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetCodeButtonText(view);
                                    }
                                });
                            } else {
                                view.setText(formatResString(R.string.get_code_changed, reSendCodeCounter));
                            }
                        }
                    });
                }
                // Runs in both branches, so after the zero tick the counter is left at -1;
                // beginResetCode sets it to 120 before the next countdown.
                reSendCodeCounter--;
            }
        };
        // No initial delay and a period of 1000 ms, so a counter of 120 reaches 0 after about 120
        // seconds.
        timer.schedule(task, 0, 1000);
    }

    private void beginResetCode() {
        TextView view = (TextView) findView(R.id.get_code);
        if (view != null) {
            // Set before the timer starts so that trySendCodeWhenEnter refuses requests during the
            // countdown.
            isReSending = true;
            view.setEnabled(false);
            reSendCodeCounter = 120;
            autoResetCodeSend(view);
        }
    }

    private void reSetCodeSend() {
        // isReSending is cleared only when a timer exists to stop.
        if (timer != null) {
            isReSending = false;
            timer.cancel();
            timer = null;
        }

        final TextView get_code = (TextView) findView(R.id.get_code);
        if (get_code != null) {
            // Posted so the change runs on the UI thread and, when called from
            // onContentViewCreated, after cellphone has been read from the arguments.
            get_code.post(new Runnable() {
                @Override
                public void run() {
                    resetCodeButtonText(get_code);
                }
            });
        }
    }

    private void resetCodeButtonText(TextView view) {
        view.setText(R.string.get_code);
        // The button is enabled only when a phone number is known, both at the end of a countdown
        // and after a reset.
        view.setEnabled(cellphone.length() > 0);
    }

}
