/*
 * Login screen with two modes: account and password, or mobile number and SMS code. Text watchers
 * copy trimmed input into fields, and updateLoginButton enables login from the fields of whichever
 * container is visible; that container's visibility is the mode state that login() also reads. A
 * successful SMS code request starts a 120-second countdown on a Timer, whose LoginCountdownTask
 * and posted runnables read and clear countdownSeconds, codeCounting and countdownTimer directly.
 * The "From" and "Msg" extras of the start or new intent pick at most one account notice to show.
 * A receiver for close-system-dialogs broadcasts is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.dialog.WSDoctorApplyBannedDialog;
import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;
import unnamed.ActivityHelper;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.WebUrls;
import unnamed.WelcomeRouter;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity<ActivityViewModel> {

    private static final String LOG_TAG = "LoginActivity";

    public CheckBox checkBox;

    /**
     * Seconds left in the countdown. startCountdown sets it to 120, LoginCountdownTask decrements
     * it once per run on the timer thread, and TickRunnable reads it on the UI thread to build the
     * label.
     */
    public int countdownSeconds = 120;
    /**
     * True while a countdown runs. It keeps the get-code button disabled in the phone watcher and
     * makes its click do nothing. resetCodeButton clears it only when a timer exists; the
     * countdown runnables clear it at zero.
     */
    public boolean codeCounting = false;
    /**
     * Non-null while a countdown is scheduled. The countdown task and TickRunnable cancel it and
     * set it to null when the count hits zero.
     */
    public Timer countdownTimer;

    /**
     * Guards requestSmsCode against a second request while one is pending. onResponse, onFailure
     * and onNoNetwork clear it; onRequest and onWaiting do not.
     */
    public boolean requestingCode = false;// 当前是否正在获取验证码

    /**
     * Starts as "" and is only set from trimmed text, so it is never null and length() needs no
     * null check.
     */
    public String username = "";// 对于账号密码登录使用
    public String password = "";

    /**
     * Also read by the countdown runnables: when a countdown ends, they enable the get-code button
     * only if this is non-empty.
     */
    public String mobile = "";// 对于手机号验证码登录使用
    public String code = "";

    public HomeKeyReceiver homeKeyReceiver;// Home 广播接收者
    /**
     * Whether the small logo has been placed in the toolbar centre. It stops repeated
     * onKeyboardOpened calls from inflating it again; onKeyboardClosed clears it.
     */
    public boolean toolbarLogoShown;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        ActivityHelper.setup(this);
        setContentView(R.layout.activity_login);

        // 隐藏 Title
        TextView wpTitleTv = findViewById(R.id.wp_title);
        // The title stays hidden until onKeyboardOpened shows it; onKeyboardClosed hides it again.
        if (wpTitleTv != null) {
            wpTitleTv.setVisibility(View.GONE);
        }

        // CheckBox
        checkBox = findViewById(R.id.check_box);
        // Every check or uncheck only logs an event. The checked state itself is read when login
        // is clicked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> analysisEvent("dl_015"));

        // 设置用户协议文本点击事件
        TextView userService = findViewById(R.id.user_service_aggrement);
        SpannableStringBuilder spannable = new SpannableStringBuilder("我已阅读并同意《用户协议》和《隐私政策》");
        ClickableSpan userAgreeCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SimpleWebFragment.launchWebPage(LoginActivity.this, WebUrls.USER_AGREEMENT_URL);
                analysisEvent("dl_011");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set and super is not called, so the link is drawn in this
                // colour without the default underline.
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        ClickableSpan privacyCs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SimpleWebFragment.launchWebPage(LoginActivity.this, WebUrls.PRIVACY_POLICY_URL);
                analysisEvent("dl_012");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        // Offsets refer to this exact text: 7 to 13 covers 《用户协议》 and 14 to 20 covers 《隐私政策》,
        // brackets included. Any change to the sentence means both ranges must be recomputed.
        spannable.setSpan(userAgreeCs, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyCs, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither link would open.
        userService.setMovementMethod(LinkMovementMethod.getInstance());
        userService.setText(spannable);

        // 设置 Tab 切换
        setupTabs();

        // 设置用户名输入框
        setupUserNameInput();
        // 设置密码输入框
        setupPasswordInput();

        // 设置手机号输入框
        setupPhoneInput();
        // 设置验证码输入框
        setupCodeInput();

        // 设置登录按钮
        setupLoginButton();

        // 开发者工具
        setupDevTool();

        // 重置获取验证码按钮
        resetCodeButton();
        // No timer exists yet here, so resetCodeButton only posts the default label and leaves the
        // button disabled while mobile is empty.
        requestingCode = false;

        // 设置忘记密码按钮
        View forgetPasswordButton = findViewById(R.id.forget_password);
        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(v -> {
                noop();
                startFragment(ForgetPasswordFragment.class, HomeKeyTipActivity.class);
                analysisEvent("dl_004");
            });
        }

        // 设置注册按钮
        View registerButton = findViewById(R.id.register);
        if (registerButton != null) {
            registerButton.setOnClickListener(v -> {
                noop();
                startFragment(ApplyDoctorFragment.class, HomeKeyTipActivity.class);
                analysisEvent("110001");
            });
        }

        // 处理 Intent
        handleIntent(getIntent());

        // 监听 Home 键
        IntentFilter homeKeyTipFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Keeping the receiver in the field lets onDestroy unregister it. Registration comes after
        // handleIntent, so it does not depend on which notice was shown.
        registerReceiver(homeKeyReceiver = new HomeKeyReceiver(), homeKeyTipFilter);
    }

    @Override
    public void onDestroy() {
        // 取消 Home 广播接收者
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    /**
     * Starts in password mode. Each tab click swaps the selected tab and which container is
     * visible, moves focus to that mode's first field, and re-evaluates the login button. Values
     * typed in the hidden mode are kept in the fields. Each view is null-checked, so a layout
     * without one of them still works.
     */
    public final void setupTabs() {
        TextView loginPwdTab = findViewById(R.id.tab_login_pwd);
        TextView loginCodeTab = findViewById(R.id.tab_login_code);
        final View pwdLogin = findViewById(R.id.pwd_login_container);
        final View codeLogin = findViewById(R.id.code_login_container);
        final EditText et_username = findViewById(R.id.user_name_input);
        final EditText et_phone = findViewById(R.id.phone_input);
        if (loginPwdTab != null) loginPwdTab.setSelected(true);
        if (loginCodeTab != null) loginCodeTab.setSelected(false);
        if (pwdLogin != null) pwdLogin.setVisibility(View.VISIBLE);
        if (codeLogin != null) codeLogin.setVisibility(View.GONE);
        // 密码登录
        if (loginPwdTab != null) {
            loginPwdTab.setOnClickListener(v -> {
                loginPwdTab.setSelected(true);
                if (loginCodeTab != null)
                    loginCodeTab.setSelected(false);
                if (pwdLogin != null) pwdLogin.setVisibility(View.VISIBLE);
                if (codeLogin != null) codeLogin.setVisibility(View.GONE);
                if (et_username != null) et_username.requestFocus();
                updateLoginButton();
            });
        }
        // 验证码登录
        if (loginCodeTab != null) {
            loginCodeTab.setOnClickListener(v -> {
                if (loginPwdTab != null) loginPwdTab.setSelected(false);
                loginCodeTab.setSelected(true);
                if (pwdLogin != null) pwdLogin.setVisibility(View.GONE);
                if (codeLogin != null) codeLogin.setVisibility(View.VISIBLE);
                if (et_phone != null) et_phone.requestFocus();
                updateLoginButton();
            });
        }
    }

    /**
     * Gives the username box the initial focus, matching the password mode that setupTabs shows
     * first.
     */
    public final void setupUserNameInput() {
        EditText userNameInput = findViewById(R.id.user_name_input);
        if (userNameInput != null) {
            userNameInput.requestFocus();
            userNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming makes whitespace-only input count as empty, which keeps login
                    // disabled.
                    username = s.toString().trim();
                    updateLoginButton();
                }
            });
        }
    }

    /**
     * Visibility toggling compares the input type with the exact hidden combination,
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD. Any other type counts as visible, so the
     * next click hides the text again. The hint icon is selected exactly when the text is shown.
     * The whole setup is skipped unless both views exist.
     */
    public final void setupPasswordInput() {
        final EditText passwordInput = findViewById(R.id.password_input);
        final ImageView passwordHint = findViewById(R.id.password_hint);
        if (passwordInput != null && passwordHint != null) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    password = s.toString().trim();
                    updateLoginButton();
                }
            });
            passwordHint.setOnClickListener(v -> {
                if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHint.setSelected(true);
                    analysisEvent("dl_002");
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHint.setSelected(false);
                    analysisEvent("dl_003");
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordInput.setSelection(passwordInput.getText().length());
            });
            // Syncs the icon with the type set just above, so at setup it starts unselected,
            // meaning hidden.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordHint.setSelected(false);
            } else {
                passwordHint.setSelected(true);
            }
        }
    }

    /**
     * Limits the number to 11 characters. The get-code button is enabled only when no countdown is
     * running and a number is entered. Clicks start a code request unless a countdown is active.
     */
    public final void setupPhoneInput() {
        EditText phoneInput = findViewById(R.id.phone_input);
        final TextView getCodeButton = findViewById(R.id.get_code);// 获取验证码按钮
        if (phoneInput != null && getCodeButton != null) {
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
                    mobile = s.toString().trim();
                    getCodeButton.setEnabled(!codeCounting && mobile.length() > 0);
                    updateLoginButton();
                }
            });
            getCodeButton.setEnabled(!codeCounting && mobile.length() > 0);
            // If a countdown is already running, it is resumed on this button from the current
            // countdownSeconds rather than restarted at 120.
            if (codeCounting) scheduleCountdown(getCodeButton);
            getCodeButton.setOnClickListener(v -> {
                // During a countdown the click does nothing. requestSmsCode also ignores clicks
                // while a request is pending.
                if (!codeCounting) {
                    // 发送验证码请求
                    requestSmsCode();
                    analysisEvent("dl_009");
                }
            });
        }
    }

    public final void setupCodeInput() {
        EditText codeInput = findViewById(R.id.code_input);
        if (codeInput != null) {
            // The code is limited to 4 characters. Any non-empty value enables login in code mode.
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
                    updateLoginButton();
                }
            });
        }
    }

    public final void setupLoginButton() {
        // 添加登录事件处理
        TextView login = findViewById(R.id.login);
        if (login != null) {
            // Starts disabled; only updateLoginButton, driven by the watchers and tab clicks,
            // enables it.
            login.setEnabled(false);
            login.setOnClickListener(v -> {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Login is sent only when the agreement box is checked; otherwise only a toast is
                // shown. The keyboard is hidden in both cases.
                if (checkBox.isChecked()) {
                    login();
                } else {
                    toast("请先阅读并同意用户协议和隐私政策");
                }
            });
        }
    }

    /**
     * Chooses the mode from the password container's visibility, as updateLoginButton does. It
     * sends username and password with method "0", or mobile and code with method "1". On success
     * the auth info is saved before WelcomeRouter routes onward. An unsuccessful response shows
     * the server message. A null response or a failure closes the loading dialog and shows the
     * network error text.
     */
    public final void login() {
        View pwdLogin = findViewById(R.id.pwd_login_container);
        boolean isPwdMode = (pwdLogin != null && pwdLogin.getVisibility() == View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        if (isPwdMode) {
            params.put("username", username);
            params.put("password", password);
            params.put("method", "0");
            analysisEvent("dl_001");
        } else {
            params.put("mobile", mobile);
            params.put("code", code);
            params.put("method", "1");
            analysisEvent("dl_010");
        }
        request(AppCBSApi.class, "login", params, new ApiCallback<LoginResult>() {
            @Override
            public void onRequest(Call<LoginResult> call) {
                Logger2.debug(LOG_TAG, call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onResponse(Call<LoginResult> call, LoginResult response) {
                Logger2.debug(LOG_TAG, call.toString());
                if (response != null) {
                    if (response.isSuccess()) {
                        YLApplication.saveAuthInfo(response.getUserAuthInfo());
                        WelcomeRouter.fetchOrRoute(LoginActivity.this);
                    } else {
                        closeSimpleLoadDialog();
                        toast(response.getMsg());
                    }
                } else {
                    closeSimpleLoadDialog();
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Logger2.debug(LOG_TAG, call.toString());
                closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<LoginResult> call) {
                toast(getString(R.string.dialog_text_m2));
            }

            @Override
            public void onWaiting(Call<LoginResult> call) {
                Logger2.debug(LOG_TAG, call.toString());
                showSimpleLoadDialog();
            }
        });
    }

    /**
     * Enables login when both fields of the visible mode are non-empty. For example, in password
     * mode username "a" with password "" stays disabled, even if mobile and code are both filled
     * in.
     */
    public final void updateLoginButton() {
        TextView login = findViewById(R.id.login);
        View pwdLogin = findViewById(R.id.pwd_login_container);
        boolean isPwdMode = (pwdLogin != null && pwdLogin.getVisibility() == View.VISIBLE);
        if (login != null) {
            if (isPwdMode) {
                login.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
            } else {
                login.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code));
            }
        }
    }

    /**
     * Sets codeCounting and disables the button before scheduling, so the phone watcher and click
     * handler already see the countdown on the first tick. Every call restarts from 120. Nothing
     * happens when the button view is missing.
     */
    public final void startCountdown() {
        TextView getCodeButton = findViewById(R.id.get_code);
        if (getCodeButton != null) {
            codeCounting = true;
            getCodeButton.setEnabled(false);
            countdownSeconds = 120;
            scheduleCountdown(getCodeButton);
        }
    }

    /**
     * Cancels a running countdown and clears codeCounting only when a timer exists. The label and
     * enable update are posted to the button, so they run on the UI thread after any tick
     * runnables already queued there.
     */
    public final void resetCodeButton() {
        if (countdownTimer != null) {
            codeCounting = false;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TextView getCodeButton = findViewById(R.id.get_code);
        if (getCodeButton != null) {
            getCodeButton.post(() -> {
                getCodeButton.setText(R.string.get_code);
                getCodeButton.setEnabled(mobile.length() > 0);
            });
        }
    }

    /**
     * Cancelling the previous timer keeps a single task ticking. A delay of 0 and a period of 1000
     * ms make the first tick run at once, then one per second, each on this timer's own thread.
     */
    public final void scheduleCountdown(TextView getCodeButton) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new LoginCountdownTask(this, getCodeButton), 0, 1000);
    }

    public final void setupDevTool() {
        // 打包线上环境已屏蔽开发者工具
        View devContainer = findViewById(R.id.dev_container);
        if (devContainer != null) {
            // The developer tools entry is shown only when Logger2.isRelease() returns false.
            devContainer.setVisibility(Logger2.isRelease() ? View.GONE : View.VISIBLE);
        }
        View devAction = findViewById(R.id.dev_action);
        if (devAction != null) {
            devAction.setOnClickListener(v -> {
                noop();
                startFragment(DevToolFragment.class, ResizeActivity.class);
            });
        }
    }

    /**
     * Sends the mobile number with act "login". On success it starts the countdown and focuses the
     * code box. On a failed or null response it shows a toast and resets the button. The
     * requestingCode flag blocks a new request until one of the final callbacks clears it.
     */
    public final void requestSmsCode() {
        if (requestingCode)
            return;
        requestingCode = true;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // login 短信验证码登录
        params.put("act", "login");
        request(AppCBSApi.class, "getSMSCode", params, new ApiCallback<SMSCodeResult>() {
            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.debug(LOG_TAG, call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult response) {
                Logger2.debug(LOG_TAG, call.toString());
                closeSimpleLoadDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        startCountdown();
                        // 同时让验证码输入框获得焦点
                        EditText codeInput = findViewById(R.id.code_input);
                        if (codeInput != null) {
                            codeInput.requestFocus();
                        }
                    } else {
                        toast(response.getMsg());
                        resetCodeButton();
                    }
                } else {
                    toast(getString(R.string.error_network_error_tip));
                    resetCodeButton();
                }
                // Cleared only after the response is handled, so a click during that handling is
                // still ignored.
                requestingCode = false;
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.debug(LOG_TAG, call.toString());
                closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
                // No countdown was started for this request, so the button is left as it is; only
                // the flag and the dialog are cleared.
                requestingCode = false;
            }

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                closeSimpleLoadDialog();
                toast(getString(R.string.dialog_text_m2));
                requestingCode = false;
            }

            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.debug(LOG_TAG, call.toString());
                showSimpleLoadDialog();
            }
        });
    }

    @Override
    public void onKeyboardOpened() {
        TextView wpTitleTv = findViewById(R.id.wp_title);
        if (wpTitleTv != null) {
            wpTitleTv.setText(R.string.wptitle_login);
            wpTitleTv.setVisibility(View.VISIBLE);
        }
        View toolbarLogo = findViewById(R.id.logo_container);
        if (toolbarLogo != null) {
            toolbarLogo.setVisibility(View.GONE);
        }
        if (!toolbarLogoShown) {
            View logoView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.view_login_toolbar_logo_small, getRootContainer(), false);
            if (logoView != null) {
                setToolbarCenterCustomView(logoView);
            }
            toolbarLogoShown = true;
        }
        // 隐藏下方按钮
        View registerContainer = findViewById(R.id.register_container);
        if (registerContainer != null) {
            registerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardClosed() {
        TextView wpTitleTv = findViewById(R.id.wp_title);
        if (wpTitleTv != null) {
            wpTitleTv.setVisibility(View.GONE);
        }
        View toolbarLogo = findViewById(R.id.logo_container);
        if (toolbarLogo != null) {
            toolbarLogo.setVisibility(View.VISIBLE);
        }
        setToolbarCenterCustomView(null);
        toolbarLogoShown = false;
        // 显示下方按钮
        View registerContainer = findViewById(R.id.register_container);
        if (registerContainer != null) {
            registerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume(Bundle state) {
        super.onResume(state);
    }

    @Override
    public void onPause(Bundle state) {
        super.onPause(state);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 重置发送验证码按钮
        resetCodeButton();
        // 处理 Intent
        handleIntent(intent);
    }

    /**
     * Checks the shot-off, banned and reject notices in that order. Each handler returns true only
     * when "From" matched its own value, so at most one notice is shown per intent.
     */
    public final void handleIntent(Intent intent) {
        // 处理下线提醒
        if (handleShotOffIntent(intent)) {

        }
        // 处理封号提醒
        else if (handleBannedIntent(intent)) {

        }
        // 处理审核失败提醒
        else if (handleRejectIntent(intent)) {

        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean handleShotOffIntent(Intent intent) {
        boolean show = false;
        String msg = getString(R.string.dialog_text_m4);
        String from = (intent == null) ? null : intent.getStringExtra("From");
        if ("YLApplication.ShotOff".equals(from)) {
            show = true;
            msg = intent.getStringExtra("Msg");
        }
        if (show) {
            String finalMsg = msg;
            if (TextUtils.isEmpty(msg)) {
                finalMsg = getString(R.string.dialog_text_m4);
            }
            showConfirmDialog(finalMsg, getString(R.string.dialog_text_m3), null, null);
        }
        return show;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean handleBannedIntent(Intent intent) {
        boolean show = false;
        String msg = getString(R.string.dialog_text_m5);
        String from = (intent == null) ? null : intent.getStringExtra("From");
        if ("YLApplication.Banned".equals(from)) {
            show = true;
            msg = intent.getStringExtra("Msg");
        }
        if (show) {
            String finalMsg = msg;
            if (TextUtils.isEmpty(msg)) {
                finalMsg = getString(R.string.dialog_text_m5);
            }
            Bundle args = new Bundle();
            args.putString("FailText", getString(R.string.dialog_text_i, finalMsg));
            WSDoctorApplyBannedDialog bannedDialog = new WSDoctorApplyBannedDialog();
            bannedDialog.setArguments(args);
            bannedDialog.setRetryAction(() -> bannedDialog.dismiss());
            bannedDialog.setCancelAction(() -> bannedDialog.dismiss());
            bannedDialog.show(getSupportFragmentManager(), "WSDoctorApplyBannedDialog");
        }
        return show;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean handleRejectIntent(Intent intent) {
        boolean show = false;
        String msg = getString(R.string.dialog_text_m6);
        String from = (intent == null) ? null : intent.getStringExtra("From");
        if ("YLApplication.Reject".equals(from)) {
            show = true;
            msg = intent.getStringExtra("Msg");
        }
        if (show) {
            String finalMsg = msg;
            if (TextUtils.isEmpty(msg)) {
                finalMsg = getString(R.string.dialog_text_m6);
            }
            WelcomeRouter.showAccountFail(LoginActivity.this, finalMsg);
        }
        return show;
    }

    // Home 按键被点击广播处理程序
    public static class HomeKeyReceiver extends BroadcastReceiver {
        public HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent e) {
            String reason = e.getStringExtra("reason");
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(e.getAction())) {
                if ("homekey".equals(reason)) {
                    LoginActivity.echoBoolean(true);
                }
            }
        }
    }

    public static boolean echoBoolean(boolean b) {
        return b;
    }

    public static void noop() {

    }
}
