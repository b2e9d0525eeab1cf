/*
 * Runs the screen where the user sets a six-digit PIN twice and enters an SMS code to download,
 * reset or update a certificate. onCreate reads the phone, clientId, firmId and mode from the
 * intent, then 300 ms later asks for an SMS code and, outside reset mode, sends a cert-down
 * request. Replies come back on the main thread through ActivityHandler as message codes 1000,
 * 1001 and 1002 and land in the matching handle methods. Text watchers keep pin, pinAgain and
 * verifyCode in step with the fields and enable submit only when all three are six characters
 * long. finish reports success or cancellation through ResultReporter, except after a failed
 * SMS-code reply, where the error dialog's button reports that reply instead.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.activity.request.NetRequests;
import cn.org.bjca.sdk.core.v3.manage.ResultReporter;
import cn.org.bjca.sdk.core.v3.util.NoUnderlineSpan;
import cn.org.bjca.sdk.core.v3.views.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class CertDownActivity extends BaseYwxActivity implements View.OnClickListener, View.OnFocusChangeListener {


    /**
     * 流程是否成功执行
     */
    private boolean success = false;
    /**
     * Set when the SMS-code reply fails. finish then skips its own report, because the error
     * dialog has already reported the server reply before calling finish.
     */
    private boolean failed = false;
    /**
     * Non-null while a countdown is running. It is cleared at zero or in onDestroy, and a tick
     * reschedules itself only while it is still set.
     */
    public Runnable countdownTask;

    private EditText pinEdit;
    private TextView pinErrorView;
    private EditText pinAgainEdit;
    private TextView pinAgainErrorView;
    private EditText verifyCodeEdit;
    private TextView phoneText;
    private TextView submitView;
    private TextView getVerifyCodeView;

    /**
     * Filled from a successful SMS-code reply. submit refuses to post while it is empty.
     */
    private String userId;

    private String bjcaUserId;

    private String szyxUserId;

    private String pin = "";

    private String pinAgain = "";

    private String verifyCode = "";

    /**
     * Seconds left before a new code can be requested. A successful SMS reply sets it to 60, and
     * each one-second tick lowers it by one.
     */
    private int countdown = 0;

    private String phone;

    /**
     * Also used as the required length of the verification code in updateSubmitEnabled.
     */
    private final int PIN_LENGTH = 6;

    private String clientId;

    private ActivityHandler handler;

    /**
     * True for modes 11 and 12. In that case requestVerifyCode sends only the SMS request and
     * skips requestCertDown.
     */
    private boolean resetMode = false;

    private CheckBox agreementCheckBox;
    private TextView agreementText;

    private LinearLayout agreementLayout;

    private final String AGREEMENT_PREFIX = "我已阅读并同意";// 协议文本中，协议名称之前的文字

    private final String TAG = CertDownActivity.class.getSimpleName();

    private String firmId;

    private TextView titleView;

    @Override
    public void finish() {
        // Drops the dialog reference so the activity no longer holds it.
        dialog = null;
        NetBean bean = new NetBean();
        // success is set only by a passing grant reply in handleSignResult. Every other way out
        // reports status 3000.
        if (success) {
            bean.setStatus("0");
            bean.setMessage("操作成功");
        } else {
            bean.setStatus("3000");
            bean.setMessage("操作取消");
        }
        bean.setData(null);
        // Avoids a second report when the error dialog has already reported the failed SMS reply.
        if (!failed) {
            ResultReporter.report(bean.toJson());
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        hideKeyboard();
        int viewId = view.getId();
        if (viewId == (submitView.getId())) {
            submit();
        } else if (viewId == (getVerifyCodeView.getId())) {
            // A manual request sends only the SMS code and never repeats requestCertDown. The
            // loading dialog is closed by ActivityHandler when the reply arrives.
            DialogUtils.showLoading(this);
            NetRequests.sendSmsCode(phone, handler);
        } else if (viewId == (agreementLayout.getId())) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        } else if (viewId == (agreementText.getId())) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        int layoutId = ResUtil.getLayoutId(this, "mo_ywx_module_activity_cert_down");
        setContentView(layoutId);
        initHeader();
        initViews();
        initData();
        // The handler is created after initData, so resetMode and phone are ready when the delayed
        // request runs 300 ms later. Every NetRequests call needs this handler to deliver its
        // reply.
        handler = new ActivityHandler(this);
        handler.postDelayed(this::requestVerifyCode, 300);
    }

    @Override
    public void onDestroy() {
        countdownTask = null;
        // Removes pending countdown ticks, the enableSubmit fallback and any queued replies, so
        // none of them touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Runs only when a field loses focus. The hint shows only for 1 to 5 characters: "123"
        // shows it, while empty or six-character input hides it.
        if (!b) {
            int viewId = view.getId();
            if (viewId == pinEdit.getId()) {
                int status = TextUtils.isEmpty(pin) || (pin.length() >= PIN_LENGTH) ? View.INVISIBLE : View.VISIBLE;
                pinErrorView.setVisibility(status);
            } else if (view.getId() == pinAgainEdit.getId()) {
                int status =
                        TextUtils.isEmpty(pinAgain) || (pinAgain.length() >= PIN_LENGTH) ? View.INVISIBLE : View.VISIBLE;
                pinAgainErrorView.setVisibility(status);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Bound to the main looper, so the handle methods can update views directly. The weak
     * reference lets a finished activity be collected while requests are still pending.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<CertDownActivity> activityRef;

        public ActivityHandler(CertDownActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CertDownActivity activity = activityRef.get();
            // The loading dialog is closed before the null check, so it closes even when the
            // activity is already gone.
            DialogUtils.closeLoading();
            if (activity == null) {
                return;
            }
            // 1000 carries the SMS-code reply, 1001 the grant reply and 1002 the agreement list.
            // Any other code is ignored, and msg.obj is cast to NetBean without a check.
            switch (msg.what) {
                case 1000:
                    activity.handleVerifyCodeResult((NetBean) msg.obj);
                    break;
                case 1001:
                    activity.handleSignResult((NetBean) msg.obj);
                    break;
                case 1002:
                    activity.handleAgreementList((NetBean) msg.obj);
                    break;
            }
        }

    }

    /**
     * PIN码输入监听
     */
    class PinTextWatcher extends BaseTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            // The field is updated before the length check, so updateSubmitEnabled sees the
            // current text.
            pin = editable.toString();
            // 当输入框内码数为6时，隐藏错误提示
            if (pinEdit.getText().length() == (PIN_LENGTH)) {
                pinErrorView.setVisibility(View.INVISIBLE);
            }
            updateSubmitEnabled();
        }
    }

    /**
     * 验证码输入监听
     */
    class VerifyCodeTextWatcher extends BaseTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            verifyCode = editable.toString();
            updateSubmitEnabled();
        }
    }

    class PinAgainTextWatcher extends BaseTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            pinAgain = editable.toString();
            // getPinAgain returns the value stored on the line above.
            if (getPinAgain().length() == (PIN_LENGTH)) {
                pinAgainErrorView.setVisibility(View.INVISIBLE);
            }
            updateSubmitEnabled();
        }
    }

    /**
     * Does nothing; subclasses override only afterTextChanged. The private constructor still
     * allows the nested watchers to extend it.
     */
    public class BaseTextWatcher implements TextWatcher {

        private BaseTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private void updateSubmitEnabled() {
        // Example: pin "123456", pinAgain "123456" and code "12345" gives false, so submit stays
        // disabled. Whether the two PINs match is checked later, in submit.
        boolean canSubmit =
            (pin.length() == PIN_LENGTH) && (pinAgain.length() == PIN_LENGTH) && (verifyCode.length() == PIN_LENGTH);
        submitView.setEnabled(canSubmit);
    }

    /**
     * Posted three seconds after submit, so the button becomes usable again even if no grant reply
     * arrives.
     */
    private void enableSubmit() {
        submitView.setEnabled(true);
    }

    /**
     * The SMS request and the cert-down request run at the same time and share one loading dialog.
     * The first reply closes it through ActivityHandler.
     */
    private void requestVerifyCode() {
        getVerifyCodeView.setEnabled(false);
        DialogUtils.showLoading(this, "请求中...");
        NetRequests.sendSmsCode(phone, handler);
        if (!resetMode) {
            Log.d(TAG, "run: =============>" + phone);
            NetRequests.requestCertDown(phone, firmId, handler);
        }
    }

    private void submit() {
        // The agreement check applies only while the agreement row is visible. showAgreements
        // hides that row when the list is empty or null.
        if ((agreementLayout.getVisibility() == View.VISIBLE) && !agreementCheckBox.isChecked()) {
            showToast("请先勾选同意服务协议");
            return;
        }
        if (NetRequests.isNotEqual(pin, pinAgain)) {
            showToast(getStringByName("mo_ywx_cert_down_pin_verify_error"));
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            showToast("验证码获取可能存在异常，请重新获取后再试～");
            return;
        }
        DialogUtils.showLoading(this);
        submitView.setEnabled(false);
        // The button is locked for three seconds to block double submits. A grant reply re-enables
        // it earlier.
        handler.postDelayed(this::enableSubmit, 3000);
        NetRequests.postGrantRequest(pin, verifyCode, userId, firmId, handler);
    }

    /**
     * 回调处理
     */
    public void handleSignResult(NetBean netBean) {
        // Re-enabled on both outcomes, so the user can retry after an error toast.
        submitView.setEnabled(true);
        if (netBean.check()) {
            success = true;
            // The certificate details are saved before finish, and success is already true, so
            // finish reports status 0.
            NetRequests.saveCertInfo(clientId, phone, userId, netBean, bjcaUserId, szyxUserId);
            finish();
        } else {
            showToast(netBean.getMessage());
        }
    }

    private CustomDialog dialog;

    /**
     * 处理获取验证码结果
     */
    public void handleVerifyCodeResult(final NetBean netBean) {
        // On success, stores the three user ids that submit and saveCertInfo need, then starts a
        // 60-second countdown on the get-code button.
        if (netBean.check()) {
            DataBean dataBean = netBean.getDataBean();
            userId = dataBean.getUserId();
            bjcaUserId = dataBean.getBjcaUserId();
            szyxUserId = dataBean.getSzyxUserId();
            countdown = 60;
            getVerifyCodeView.setEnabled(false);
            startCountdown();
        } else {
            failed = true;
            getVerifyCodeView.setEnabled(true);
            dialog = new CustomDialog(this);
            // The text shows the server message followed by its status in brackets, for example
            // message[status]. Only the positive button closes the screen.
            dialog.setMessage(netBean.getMessage() + "[" + netBean.getStatus() + "]").setType(4).setOnPositiveClickListener(new CustomDialog.OnPositiveClickListener() {
                @Override
                public void onClick() {
                    // Data is cleared before the reply is reported, matching the null data that
                    // finish reports.
                    netBean.setData(null);
                    ResultReporter.report(netBean.toJson());
                    finish();
                }
            }).show();
        }
    }

    private void startCountdown() {
        // If a countdown is already running, its task is run at once instead of creating a second
        // one. The caller has already reset countdown to 60.
        if (countdownTask != null) {
            countdownTask.run();
            return;
        }
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // The handler uses the main looper, so runOnUiThread here runs the body straight
                // away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown = countdown - 1;
                        getVerifyCodeView.setText(String.format(" %dS ", countdown));
                        getVerifyCodeView.setEnabled(false);
                        // At zero, the button label is restored and the task cleared, which ends
                        // the chain of delayed posts.
                        if (countdown <= 0) {
                            getVerifyCodeView.setText(getStringByName("mo_ywx_cert_down_verify_code_get"));
                            getVerifyCodeView.setEnabled(true);
                            countdownTask = null;
                        } else {
                            if (countdownTask != null) {
                                // Reposted on the activity's own handler, so
                                // removeCallbacksAndMessages in onDestroy cancels it. The null
                                // check stops the chain once the task has been cleared.
                                getHandler().postDelayed(countdownTask, 1000);
                            }
                        }
                    }
                });
            }
        };

        // The first tick comes one second later: 60 becomes 59 and the button shows " 59S ".
        handler.postDelayed(countdownTask, 1000);
    }

    private void initData() {
        Intent intent = getIntent();
        String phoneNum = intent.getStringExtra("phone");
        String clientId = intent.getStringExtra("clientId");
        String firmId = intent.getStringExtra("firmId");
        this.phone = phoneNum;
        this.clientId = clientId;
        this.firmId = firmId;
        showPhone();
        // The default is -1. An unknown mode leaves the header title unchanged and resetMode
        // false, so the cert-down request is still sent.
        int mode = intent.getIntExtra("certDownType", -1);
        Log.d(TAG, "initDataView: =========>" + mode);
        switch (mode) {
            case 10: {
                setTitleText("证书下载");
                resetMode = false;
                break;
            }
            case 11: {
                setTitleText("签名密码重置");
                resetMode = true;
                break;
            }
            case 12: {
                setTitleText("证书更新");
                resetMode = true;
                break;
            }
        }
    }

    private void showPhone() {
        String realPhone = phone;
        // Keeps the first three characters and everything from index 7 on. For example,
        // "12345678901" becomes "123****8901". Shorter or empty values are shown unmasked and
        // unstyled.
        if (!TextUtils.isEmpty(realPhone) && (realPhone.length() >= 8)) {
            String noStyle = realPhone.substring(0, 3) + "****" + realPhone.substring(7);
            realPhone = getStringByName("mo_ywx_cert_down_verify_code_tip") + noStyle;
            phoneText.setText(setStylePhoneStyle(realPhone, noStyle));
        } else {
            phoneText.setText(realPhone);
        }
    }

    public SpannableStringBuilder setStylePhoneStyle(String phone, String noStylePhone) {
        SpannableStringBuilder style = new SpannableStringBuilder(phone);
        // Finds the masked number inside the full tip text so that only the number is coloured.
        // The RelativeSizeSpan at 1.0 leaves the size unchanged.
        int indexStart = phone.indexOf("" + noStylePhone);
        int indexEnd = indexStart + noStylePhone.length();
        style.setSpan(new RelativeSizeSpan(1.0f), indexStart, indexEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#18ABFB")), indexStart, indexEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    @Override
    public int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_header_cert_down");
    }

    /**
     * Guards against a header layout that has no title view.
     */
    private void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void initViews() {
        // The title lives in the header, which initHeader inflates before initViews runs.
        titleView = findViewByName2("mo_ywx_module_id_header_tv_title");
        pinEdit = findViewByName2("ywx_id_cert_down_et_pin");
        pinErrorView = findViewByName2("ywx_id_cert_down_tv_tip_pin_error");
        pinAgainEdit = findViewByName2("ywx_id_cert_down_et_pin_again");
        pinAgainErrorView = findViewByName2("ywx_id_cert_down_tv_tip_pin_again_error");
        verifyCodeEdit = findViewByName2("ywx_id_cert_down_et_verify_code");
        phoneText = findViewByName2("ywx_id_cert_down_tv_phone");
        getVerifyCodeView = findViewByName2("ywx_id_cert_down_tv_verify_code_get");
        submitView = findViewByName2("ywx_id_cert_down_tv_submit");
        agreementCheckBox = findViewByName2("ywx_id_cert_down_check_box_agreement");
        agreementText = findViewByName2("ywx_id_cert_down_text_agreements");
        agreementLayout = findViewByName2("ywx_id_cert_down_ll_agreement");
        submitView.setOnClickListener(this);
        pinEdit.addTextChangedListener(new PinTextWatcher());
        verifyCodeEdit.addTextChangedListener(new VerifyCodeTextWatcher());
        pinAgainEdit.addTextChangedListener(new PinAgainTextWatcher());
        pinEdit.setOnFocusChangeListener(this);
        pinAgainEdit.setOnFocusChangeListener(this);
        agreementLayout = findViewByName2("ywx_id_cert_down_ll_agreement");
        agreementLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewByName2(String name) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the result is assigned.
        return (T) findViewById(getIdByName(name));
    }

    private void handleAgreementList(NetBean netBean) {
        if (netBean.check()) {
            DataBean dataBean = netBean.getDataBean();
            List<DataBean.DataListBean> agreements = dataBean.getList();
            showAgreements(agreements);
        } else {
            showToast(netBean.getMessage());
        }
    }

    private void showAgreements(List<DataBean.DataListBean> agreements) {
        // Hiding the row also removes the agreement requirement from submit.
        if ((agreements == null) || agreements.isEmpty()) {
            agreementLayout.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(AGREEMENT_PREFIX);
            if (!agreements.isEmpty()) {
                for (int i = 0; i < agreements.size(); i++) {
                    final DataBean.DataListBean agreement = agreements.get(i);
                    String text = agreement.getAgreementName();
                    builder.append('《').append(text).append('》');
                    if (i < (agreements.size() - 1)) {
                        builder.append('、');
                    }
                    // The span runs from the character before the name to two past its end,
                    // covering both book-title marks. Example: the prefix has 7 characters, and
                    // for a first name "AB", indexOf gives 8, so start is 7 and end is 11. indexOf
                    // finds the first match in the whole text.
                    int start = builder.toString().indexOf(text) - 1;
                    int end = (start + text.length()) + 2;
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0089FF"));
                    // Each span captures its own agreement through the final local, so a tap opens
                    // that agreement's URL.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(CertDownActivity.this, AgreementActivity.class);
                            intent.putExtra("agreementUrl", agreement.getAgreementUrl());
                            startActivity(intent);
                        }

                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod is what makes the ClickableSpans respond to taps.
                // Auto-linking is switched off so it cannot add links of its own.
                agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                agreementText.setAutoLinkMask(0);
                // NoUnderlineSpan is applied over the whole text after the per-agreement spans.
                builder.setSpan(new NoUnderlineSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                agreementText.setText(builder);
                agreementLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public ActivityHandler getHandler() {
        return handler;
    }

    public String getPinAgain() {
        return pinAgain;
    }

}
