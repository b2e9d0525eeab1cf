/*
 * Runs a form for applying as a doctor: name, hospital, department, title, phone and a four-digit
 * SMS code, plus an agreement checkbox whose text holds two clickable links. Each input's text
 * watcher copies the text into a field and calls refreshCommitButton, which enables submit only
 * when every field is filled and the server has accepted the code. A successful code request
 * starts a 120-second Timer countdown; the timer thread, startCountdown and stopCountdown share
 * mCountdown, mIsCountdown and mTimer, and label changes are posted to the UI thread. Submitting
 * sends applyDoctor, saves the returned auth info, then fetches the user status to choose between
 * the main activity and a result fragment.
 */
package cn.fenvatec.app.main;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ApplyDoctorResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.SimpleWebFragment;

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
import unnamed.WebUrls;

public class ApplyDoctorFragment extends BaseFragment<ActivityViewModel> {
    public CheckBox mCheckBox;
    public Timer mTimer;
    /**
     * Seconds left before another code can be requested; the timer task decrements it once per
     * tick, and startCountdown resets it to 120.
     */
    public int mCountdown = 120;
    /**
     * True while a countdown runs; the get-code button stays disabled and its click is ignored
     * while this is set.
     */
    public boolean mIsCountdown = false;
    /**
     * Set while a getSMSCode request is in flight so repeated taps send only one request; every
     * terminal callback of that request clears it.
     */
    public boolean mSendCodeFlg = false;
    public String mName = "";
    public String mHospital = "";
    public String mDepartment = "";
    public String mTitle = "";
    public String mMobile = "";
    public String mCode = "";
    /**
     * True only after the server accepted the current four-digit code; refreshCommitButton needs
     * it, and any edit that changes the code length away from four clears it.
     */
    public boolean mCodeResult = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_doctor_id, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        mCheckBox = (CheckBox) findView(R.id.check_box);
        TextView wpTitle = (TextView) findView(R.id.wp_title);
        if (wpTitle != null) wpTitle.setText(R.string.wptitle_apply_doctor_id);
        TextView userServiceAggrement = (TextView) findView(R.id.user_service_aggrement);
        // The span offsets below depend on this exact text: 《 is at index 7 and 》 at 12, so 7..13
        // covers 《用户协议》; the second 《 is at 14 and the string length is 20, so 14..20 covers
        // 《隐私政策》.
        SpannableStringBuilder spannable = new SpannableStringBuilder("我已阅读并同意《用户协议》和《隐私政策》");
        //《用户协议》
        ClickableSpan userContractClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                trackEvent("dl_013");
                SimpleWebFragment.launchWebPageFrom(ApplyDoctorFragment.this, WebUrls.USER_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the link colour is set; the default underline from ClickableSpan is not
                // reapplied because super is not called.
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        //《隐私政策》
        ClickableSpan privateContractClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SimpleWebFragment.launchWebPageFrom(ApplyDoctorFragment.this, WebUrls.PRIVACY_POLICY_URL);
                trackEvent("dl_014");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        spannable.setSpan(userContractClickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privateContractClickableSpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        userServiceAggrement.setMovementMethod(LinkMovementMethod.getInstance());
        userServiceAggrement.setText(spannable);
        bindNameInput();
        bindHospitalInput();
        bindDepartmentInput();
        bindTitleInput();
        bindPhoneInput();
        bindCodeInput();
        bindRecommendInput();
        bindCommitButton();
        // Runs after the bind calls so any timer started by bindPhoneInput is cancelled and the
        // get-code label returns to its default text, enabled only if a phone number is already
        // present.
        stopCountdown();
        mSendCodeFlg = false;
    }

    public final void bindNameInput() {
        EditText nameInput = (EditText) findView(R.id.name_input);
        if (nameInput != null) {
            nameInput.requestFocus();
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trims, then removes every ASCII space including inner ones, so "A  B "
                    // becomes "AB"; other whitespace characters are kept.
                    mName = s.toString().trim().replaceAll(" ", "");
                    refreshCommitButton();
                }
            });
        }
    }

    public final void bindHospitalInput() {
        EditText hospitalInput = (EditText) findView(R.id.consulting_hospital_input);
        if (hospitalInput != null) {
            hospitalInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mHospital = s.toString().trim().replaceAll(" ", "");
                    refreshCommitButton();
                }
            });
        }
    }

    public final void bindDepartmentInput() {
        EditText departmentInput = (EditText) findView(R.id.consulting_room_input);
        if (departmentInput != null) {
            departmentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mDepartment = s.toString().trim().replaceAll(" ", "");
                    refreshCommitButton();
                }
            });
        }
    }

    public final void bindTitleInput() {
        // A TextView rather than an EditText: the title comes from DoctorTitleSelector, and
        // setText there fires this watcher, so mTitle updates through the same path as typed
        // fields.
        final TextView titleInput = (TextView) findView(R.id.title_input);
        if (titleInput != null) {
            titleInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mTitle = s.toString().trim().replaceAll(" ", "");
                    refreshCommitButton();
                }
            });
            titleInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitleSelector(titleInput);
                }
            });
        }
    }

    /**
     * The listener writes the picked title back into the passed view; the fragment itself never
     * stores the selector.
     */
    public final void showTitleSelector(final TextView view) {
        final DoctorTitleSelector selector = new DoctorTitleSelector();
        selector.setOnDoctorTitleSelectListener(new DoctorTitleSelector.TitleSelectListener() {
            @Override
            public void onTitleSelected(String title) {
                if (view != null) {
                    view.setText(title);
                }
            }
        });
        showFragment(selector);
    }

    public final void bindPhoneInput() {
        EditText phoneInput = (EditText) findView(R.id.phone_input);
        final TextView getCode = (TextView) findView(R.id.get_code);
        if (phoneInput != null && getCode != null) {
            // Limits input to 11 characters; beyond that no format check is done here, only a
            // non-empty test.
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
                    // Unlike the other fields, only leading and trailing spaces are removed here.
                    mMobile = s.toString().trim();
                    // Editing the phone number re-enables get-code only when no countdown is
                    // running, so a new number cannot bypass the wait.
                    getCode.setEnabled(!mIsCountdown && mMobile.length() > 0);
                    refreshCommitButton();
                }
            });
            getCode.setEnabled(!mIsCountdown && mMobile.length() > 0);
            // If a countdown was already running when the view is bound, the timer is restarted
            // from the current mCountdown rather than from 120.
            if (mIsCountdown) startTimer(getCode);
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsCountdown) {
                        requestSmsCode();
                    }
                }
            });
        }
    }

    public final void bindCodeInput() {
        EditText codeInput = (EditText) findView(R.id.code_input);
        final ImageView codeResult = (ImageView) findView(R.id.code_result);
        if (codeInput != null && codeResult != null) {
            // Four characters matches the length that triggers checkSmsCode below.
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
                    mCode = s.toString().trim();
                    // Reaching exactly four characters sends the code to the server; the result
                    // icon and mCodeResult are then set by the response.
                    if (mCode.length() == 4) {
                        checkSmsCode();
                    } else {
                        mCodeResult = false;
                        codeResult.setSelected(mCodeResult);
                        // For one to three characters the icon shows in its unselected state; for
                        // an empty field it is hidden.
                        codeResult.setVisibility(mCode.length() == 0 ? View.GONE : View.VISIBLE);
                    }
                    refreshCommitButton();
                }
            });
            codeResult.setVisibility(View.GONE);
        }
    }

    public final void bindRecommendInput() {
    }

    public final void bindCommitButton() {
        TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is checked only at click time, so the button can be enabled
                    // while the agreement is still unticked; this branch shows a toast instead.
                    if (mCheckBox.isChecked()) {
                        submitApply();
                        trackEvent("110006");
                    } else {
                        toast("请先阅读并同意用户协议和隐私政策");
                    }
                }
            });
        }
    }

    public final void refreshCommitButton() {
        TextView commit = (TextView) findView(R.id.commit);
        if (commit != null) {
            // All six strings must be non-empty and mCodeResult true; for example, a full form
            // with a rejected code still leaves the button disabled.
            commit.setEnabled(!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mHospital) && !TextUtils.isEmpty(mDepartment) && !TextUtils.isEmpty(mTitle)
                    && !TextUtils.isEmpty(mMobile) && !TextUtils.isEmpty(mCode) && mCodeResult);
        }
    }

    public final void startCountdown() {
        TextView getCode = (TextView) findView(R.id.get_code);
        if (getCode != null) {
            // Set before startTimer so that any phone edit during the countdown keeps get-code
            // disabled.
            mIsCountdown = true;
            getCode.setEnabled(false);
            mCountdown = 120;
            startTimer(getCode);
        }
    }

    public final void stopCountdown() {
        // mIsCountdown is cleared only when a timer exists; with no timer the flag keeps its
        // current value.
        if (mTimer != null) {
            mIsCountdown = false;
            mTimer.cancel();
            mTimer = null;
        }
        final TextView getCode = (TextView) findView(R.id.get_code);
        if (getCode != null) {
            // Posted so the label reset runs on the UI thread even when called from a network
            // callback or timer path.
            getCode.post(new Runnable() {
                @Override
                public void run() {
                    getCode.setText(R.string.get_code);
                    getCode.setEnabled(mMobile.length() > 0);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return confirmLeave();
    }

    /**
     * Returns true, consuming the back press, when any field holds text and a confirm dialog is
     * shown; returns false with an empty form so the back press is handled normally.
     */
    public final boolean confirmLeave() {
        boolean confirm = false;
        if (!TextUtils.isEmpty(mName) ||
                !TextUtils.isEmpty(mHospital) ||
                !TextUtils.isEmpty(mDepartment) ||
                !TextUtils.isEmpty(mTitle) ||
                !TextUtils.isEmpty(mMobile) ||
                !TextUtils.isEmpty(mCode)
        ) {
            confirm = true;
            // Of the two actions, the first does nothing and the second finishes the fragment;
            // dismissal has no side effect.
            showConfirmDialog(getResString(R.string.dialog_text_y1), getResString(R.string.dialog_text_y3), getResString(R.string.dialog_text_y2), new Runnable() {
                @Override
                public void run() {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        return confirm;
    }

    public final void checkSmsCode() {
        // Sends the phone and code together; the server decides validity, so mCodeResult is set
        // only from its response.
        if (!TextUtils.isEmpty(mCode)) {
            final Map<String, String> params = new HashMap<>();
            params.put("mobile", mMobile);
            params.put("code", mCode);
            params.put("act", "doctor_apply");
            request(AppCBSApi.class, "checkSMSCode", params, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult result) {
                    // A null result counts as rejection, but only a non-null failed result shows
                    // the server message.
                    mCodeResult = result != null && result.isSuccess();
                    ImageView codeResult = (ImageView) findView(R.id.code_result);
                    if (codeResult != null) {
                        codeResult.setSelected(mCodeResult);
                        // The icon is always made visible after a response; its selected state
                        // shows whether the code passed.
                        codeResult.setVisibility(View.VISIBLE);
                    }
                    if (result != null && !result.isSuccess()) {
                        toast(result.getMsg());
                    }
                    refreshCommitButton();
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    toast(getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onFailure(Call<CheckInviteCodeResult> call, Throwable t) {
                    mCodeResult = false;
                    refreshCommitButton();
                }

                @Override
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    // Clearing the flag when the request starts keeps submit disabled while
                    // validation is in flight.
                    mCodeResult = false;
                    refreshCommitButton();
                }

                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    mCodeResult = false;
                    refreshCommitButton();
                }
            });
        }
    }

    public final void submitApply() {
        // The network check happens before the request, which is why onNoNetwork below has nothing
        // to report.
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("name", mName);
        params.put("hospital", mHospital);
        params.put("dept", mDepartment);
        params.put("medical_title", mTitle);
        params.put("mobile", mMobile);
        params.put("code", mCode);
        request(AppCBSApi.class, "applyDoctor", params, new ApiCallback<ApplyDoctorResult>() {

            @Override
            public void onNoNetwork(Call<ApplyDoctorResult> call) {

            }

            @Override
            public void onFailure(Call<ApplyDoctorResult> call, Throwable t) {
                Logger2.log("ApplyDoctorFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onResponse(Call<ApplyDoctorResult> call, ApplyDoctorResult result) {
                Logger2.log("ApplyDoctorFragment", call.toString());
                if (result != null) {
                    if (result.isSuccess()) {
                        // Auth info is saved and status fetched only while attached to an
                        // activity; checkUserStatus keeps the loading indicator up and hides it
                        // itself.
                        if (getActivity() != null) {
                            YLApplication.saveAuthInfo(result.getUserAuthInfo());
                            // 更新用户状态
                            checkUserStatus();
                        } else {
                            hideLoading();
                        }
                    } else {
                        hideLoading();
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onRequest(Call<ApplyDoctorResult> call) {
                Logger2.log("ApplyDoctorFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<ApplyDoctorResult> call) {
                Logger2.log("ApplyDoctorFragment", call.toString());
                showLoading();
            }
        });
    }

    public final void requestSmsCode() {
        // Returns early while a previous request is pending; the flag is reset in onNoNetwork,
        // onFailure and onResponse.
        if (mSendCodeFlg) return;
        mSendCodeFlg = true;
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mMobile);
        params.put("act", "doctor_reg");
        request(AppCBSApi.class, "getSMSCode", params, new ApiCallback<SMSCodeResult>() {

            @Override
            public void onNoNetwork(Call<SMSCodeResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
                mSendCodeFlg = false;
            }

            @Override
            public void onFailure(Call<SMSCodeResult> call, Throwable t) {
                Logger2.log("RegisterCommitFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
                mSendCodeFlg = false;
            }

            @Override
            public void onResponse(Call<SMSCodeResult> call, SMSCodeResult result) {
                Logger2.log("RegisterCommitFragment", call.toString());
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only a successful response starts the countdown and moves focus to the
                        // code field; any failure resets the button through stopCountdown.
                        startCountdown();
                        EditText codeInput = (EditText) findView(R.id.code_input);
                        if (codeInput != null) codeInput.requestFocus();
                    } else {
                        toast(result.getMsg());
                        stopCountdown();
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                    stopCountdown();
                }
                mSendCodeFlg = false;
            }

            @Override
            public void onRequest(Call<SMSCodeResult> call) {
                Logger2.log("RegisterCommitFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<SMSCodeResult> call) {
                Logger2.log("RegisterCommitFragment", call.toString());
                showLoading();
            }
        });
    }

    public final void startTimer(final TextView getCode) {
        // Cancels any earlier timer first so two tasks never decrement mCountdown at the same
        // time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // Runs on the Timer's background thread every 1000 ms starting immediately, so from 120
        // the label shows about 120 seconds and reaches zero after 120 ticks.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // At zero the timer cancels itself and posts the default label; the button is
                // re-enabled only if a phone number is present.
                if (mCountdown == 0) {
                    mIsCountdown = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    getCode.post(new Runnable() {
                        @Override
                        public void run() {
                            getCode.setText(R.string.get_code);
                            getCode.setEnabled(mMobile.length() > 0);
                        }
                    });
                } else {
                    // The posted runnable rereads mCountdown when it runs on the UI thread, so it
                    // repeats the zero check before showing the number.
                    getCode.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCountdown == 0) {
                                mIsCountdown = false;
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                getCode.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCode.setText(R.string.get_code);
                                        getCode.setEnabled(mMobile.length() > 0);
                                    }
                                });
                            } else {
                                // show the remaining seconds
                                getCode.setText(formatResString(R.string.get_code_changed, mCountdown));
                            }
                        }
                    });
                }
                // Decrements on every tick, including the zero tick after the timer has been
                // cancelled.
                mCountdown--;
            }
        }, 0L, 1000L);
    }

    public final void checkUserStatus() {
        // Every path of this callback ends in navigateAfterApply, so the user always leaves this
        // screen after a successful application.
        SP.getInstance().fetchUserStatus(this, new ApiCallback<UserStatusResult>() {
            @Override
            public void onWaiting(Call<UserStatusResult> call) {
                showLoading();
            }

            @Override
            public void onRequest(Call<UserStatusResult> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<UserStatusResult> call) {
                hideLoading();
                navigateAfterApply(false);
            }

            @Override
            public void onFailure(Call<UserStatusResult> call, Throwable t) {
                hideLoading();
                navigateAfterApply(false);
            }

            @Override
            public void onResponse(Call<UserStatusResult> call, UserStatusResult result) {
                hideLoading();
                if (result != null && result.isSuccess()) {
                    int status = result.getUserStatus();
                    // Status 6 is the only value that leads to the main activity; any other
                    // status, a failed result, or a network error goes to RegisterResultFragment.
                    navigateAfterApply(status == 6); // 申请成功
                } else {
                    navigateAfterApply(false);
                }
            }
        });
    }

    public final void navigateAfterApply(boolean success) {
        if (success) {
            Bundle bundle = new Bundle();
            // The "From" extra tells the main activity which screen launched it.
            bundle.putString("From", "ApplyDoctorFragment.Success");
            BaseApplication.getInstance().pushActivity(MainActivity.class, bundle);
        } else {
            HomeKeyTipActivity.doNothing();
            startFragment(RegisterResultFragment.class);
        }
    }
}
