/*
 * First registration step: it takes a six-character invite code and a mobile number, checks the
 * code with the server as soon as six characters are entered, and sends both values to the
 * registerStep1 endpoint. Text watchers copy the trimmed input into the public fields, and every
 * change ends in updateCommitButton, which reads those fields plus codeValid to decide whether
 * commit is enabled. The check callbacks update codeValid and the code marker image, and then
 * refresh the button again. On success the same two values go to RegisterCommitFragment as the
 * "phone" and "invite_code" arguments. All wiring happens in onContentViewCreated, and each setup
 * method does nothing if its views are not found.
 */
package cn.fenvatec.app.main;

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
import cn.fenvatec.app.dialog.AuthorizationAgreementDialog;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.RegisterResult;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;

/**
 * 注册第一页
 *
 * @see RegisterCommitFragment
 */
public class RegisterFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Inflates the layout with attachToRoot false, so the caller attaches the returned view.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    /**
     * Trimmed text of the code field, kept current by its watcher and sent both to the invite
     * check and to registerStep1.
     */
    public String inviteCode = "";
    public String mobile = "";
    /**
     * Set to true only by a successful invite-check response. It goes back to false when the code
     * is shorter than six characters, when a check starts or is waiting, and when a check fails.
     */
    public boolean codeValid = false;

    /**
     * Wires the invite-code field and its marker image, which shows the code's state: hidden when
     * the field is empty, unselected while the code is partial or rejected, and selected once
     * accepted.
     */
    public final void setupCodeInput() {
        final EditText codeInput = findView(R.id.code_input);
        final ImageView codeResult = findView(R.id.code_result);
        if (codeInput != null && codeResult != null) {
            // The cap of six makes the length test below fire exactly when the field is full.
            NUtils.setMaxLength(codeInput, 6);
            codeInput.requestFocus();
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace at the ends does not count. For example, " 12345" fills all six
                    // slots but trims to length 5, so no check is sent.
                    inviteCode = s.toString().trim();
                    // Exactly six characters starts a server check. The marker is then updated by
                    // the response, not here.
                    if (inviteCode.length() == 6) {
                        checkInviteCode();
                    } else {
                        // A partial code can never be valid. The marker stays visible but
                        // unselected, and it is hidden only when the field is cleared.
                        codeValid = false;
                        codeResult.setSelected(false);
                        codeResult.setVisibility(inviteCode.length() == 0 ? View.GONE : View.VISIBLE);
                    }
                    // Runs in both branches. In the six-character branch the button reflects
                    // codeValid as it stands now, and the check's callbacks refresh it again
                    // later.
                    updateCommitButton();
                }
            });
            // The marker starts hidden until the user types.
            codeResult.setVisibility(View.GONE);
        }
    }

    public final void setupRegisterCodeLink() {
        TextView registerCodeView = findView(R.id.register_code);
        if (registerCodeView != null) {
            registerCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ApplyDoctorFragment inside HomeKeyTipActivity and then records an
                    // analytics event.
                    startFragment(ApplyDoctorFragment.class, HomeKeyTipActivity.class);
                    trackEvent("110005");
                }
            });
        }
    }

    public final void setupPhoneInput() {
        final EditText phoneInput = findView(R.id.phone_input);
        final ImageView phoneResult = findView(R.id.phone_result);
        if (phoneInput != null && phoneResult != null) {
            // The phone field is capped at 11 characters. Beyond being non-empty, the number is
            // not checked anywhere in this class.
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
                    updateCommitButton();
                }
            });
            // The phone marker is hidden here, and no code in this class shows it again.
            phoneResult.setVisibility(View.GONE);
        }
    }

    public final void setupCommitButton() {
        TextView commitView = findView(R.id.commit);
        if (commitView != null) {
            // Starts disabled; only updateCommitButton turns it on.
            commitView.setEnabled(false);
            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRegistration();
                    trackEvent("110002");
                }
            });
        }
    }

    public final void setupAuthorizeLink() {
        TextView authorizeView = findView(R.id.authorize_goto);
        if (authorizeView != null) {
            authorizeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the authorization agreement dialog, using this class's name as the
                    // fragment tag.
                    new AuthorizationAgreementDialog().show(getFragmentManager(), getClass().getName());
                }
            });
        }
    }

    /**
     * Enabled only when mobile and inviteCode are both non-empty and the last check succeeded. For
     * example, code "123456" with any non-empty phone enables the button only after the server
     * accepts the code.
     */
    public final void updateCommitButton() {
        TextView commitView = findView(R.id.commit);
        if (commitView != null) {
            commitView.setEnabled(!TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(inviteCode) && codeValid);
        }
    }

    /**
     * 检查邀请码是否可用
     */
    public final void checkInviteCode() {
        // Empty input sends nothing. From the watcher, this method is only reached with six
        // characters.
        if (!TextUtils.isEmpty(inviteCode)) {
            Map<String, String> params = new HashMap<>();
            params.put("invite_code", inviteCode);
            request(AppCBSApi.class, "checkInviteCode", params, new ApiCallback<CheckInviteCodeResult>() {
                @Override
                public void onResponse(Call<CheckInviteCodeResult> call, CheckInviteCodeResult result) {
                    // A null result counts as invalid, the same as an explicit failure.
                    codeValid = result != null && result.isSuccess();
                    ImageView codeResult = findView(R.id.code_result);
                    if (codeResult != null) {
                        codeResult.setSelected(codeValid);
                        codeResult.setVisibility(View.VISIBLE);
                    }
                    // A message is shown only when the server answered with a failure. A null
                    // result changes the marker silently.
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
                public void onRequest(Call<CheckInviteCodeResult> call) {
                    // Clearing codeValid when the request starts keeps commit disabled until this
                    // check's answer arrives.
                    codeValid = false;
                    updateCommitButton();
                }

                @Override
                public void onWaiting(Call<CheckInviteCodeResult> call) {
                    codeValid = false;
                    updateCommitButton();
                }

                @Override
                public void onNoNetwork(Call<CheckInviteCodeResult> call) {
                    // With no network, only a message is shown; codeValid and the button are left
                    // as they were.
                    toast(getResString(R.string.dialog_text_m2));
                }
            });
        }
    }

    /**
     * 提交注册第一步，成功后进入下一步
     */
    public final void submitRegistration() {
        // No validation happens here; the button's enabled state is the only gate before sending.
        Map<String, String> params = new HashMap<>();
        params.put("invite_code", inviteCode);
        params.put("mobile", mobile);
        request(AppCBSApi.class, "registerStep1", params, new ApiCallback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, RegisterResult result) {
                Logger2.debug("RegisterFragment", call.toString());
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        HomeKeyTipActivity.doNothing();
                        // The next step receives the submitted values under "phone" and
                        // "invite_code".
                        Bundle args = new Bundle();
                        args.putString("phone", mobile);
                        args.putString("invite_code", inviteCode);
                        startFragment(RegisterCommitFragment.class, HomeKeyTipActivity.class, args);
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    // A null result is reported the same way as a transport failure.
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                Logger2.debug("RegisterFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(Call<RegisterResult> call) {
                Logger2.debug("RegisterFragment", call.toString());
                // The loading indicator shown here is cleared in onResponse or onFailure.
                showLoading();
            }

            @Override
            public void onWaiting(Call<RegisterResult> call) {
                Logger2.debug("RegisterFragment", call.toString());
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<RegisterResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Sets up the toolbar icon and title, then wires each control. setupCommitButton leaves
        // commit disabled until the inputs qualify.
        showToolbarNavigationIcon();

        TextView titleView = findView(R.id.wp_title);
        if (titleView != null) {
            titleView.setText(R.string.wptitle_register);
        }

        setupCodeInput();
        setupRegisterCodeLink();
        setupPhoneInput();
        setupCommitButton();
        setupAuthorizeLink();
    }
}
