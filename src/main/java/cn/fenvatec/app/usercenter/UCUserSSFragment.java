/*
 * Editor screen for one free-text profile field; subclasses give the field's type key and its
 * minimum and maximum length. Arguments pick one of three modes: read-only under review, editable
 * with a save menu, or read-only with a tip. Saving validates the trimmed text and asks for
 * confirmation. It then posts the text with setUserInfo, refetches user info through SP and closes
 * the screen.
 */
package cn.fenvatec.app.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;

public abstract class UCUserSSFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Defaults apply when no arguments are set. inputText is replaced by the trimmed editor
     * contents on every change.
     */
    public boolean reviewing;
    public boolean editable;
    public String inputText;

    public UCUserSSFragment() {
        super();

        reviewing = false;
        editable = false;
        inputText = "";
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbarNavigationIcon();
        setToolbarBottomLineVisibility(true);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to false, false and "".
            reviewing = args.getBoolean("Reviewing", false);
            editable = args.getBoolean("Editable", false);
            inputText = args.getString("Input", "");
        }

        TextView tip = (TextView) findView(R.id.ss_tip);
        final TextView inputCount = (TextView) findView(R.id.ss_input_count);
        EditText input = (EditText) findView(R.id.ss_input);
        TextView show = (TextView) findView(R.id.ss_show);
        if (input != null && inputCount != null) {
            NUtils.setMaxLength(input, getMaxLength());
            input.requestFocus();
            // The watcher is added before setText below, so the initial text also trims inputText
            // and fills in the counter.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter shows the trimmed length in the highlight color. For example, "
                    // hello  " with a limit of 2000 reads 5/2000.
                    inputText = s.toString().trim();
                    inputCount.setText(Html.fromHtml("<font color='#ff4000'>" + inputText.length() + "</font>/" + getMaxLength()));
                }
            });
            input.setText(inputText);
            input.setSelection(inputText.length());
        }

        if (show != null) {
            show.setText(inputText);
        }

        // Reviewing wins over editable: with both true the text is shown read-only under the
        // reviewing menu. Only a field that is editable and not under review shows the input and
        // the save menu.
        if (reviewing) {
            setToolbarMenu(R.menu.menu_reviewing_label);
            if (input != null) input.setVisibility(View.GONE);
            if (show != null) show.setVisibility(View.VISIBLE);
            if (tip != null) tip.setVisibility(View.GONE);
        } else if (editable) {
            setToolbarMenu(R.menu.menu_save_label);
            if (input != null) input.setVisibility(View.VISIBLE);
            if (show != null) show.setVisibility(View.GONE);
            if (tip != null) tip.setVisibility(View.GONE);
        } else {
            setToolbarMenu(R.menu.menu_empty);
            if (input != null) input.setVisibility(View.GONE);
            if (show != null) show.setVisibility(View.VISIBLE);
            if (tip != null) tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuItemClick(int groupId, int menuItemId) {
        // Only the save item is handled, and only the editable mode's menu has it. After
        // confirmation the first runnable submits; the other action and dismissal do nothing.
        if (menuItemId == R.id.menu_id_save) {
            if (validateInput(inputText)) {
                showConfirmDialog(Html.fromHtml(
                        getResString(R.string.dialog_text_a2) + "<br />" +
                        getResString(R.string.dialog_text_a21)
                ), getResString(R.string.dialog_text_c2), getResString(R.string.dialog_text_b2), new Runnable() {
                    @Override
                    public void run() {
                        submitInput(getInfoType());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Do nothing
                    }
                });
            }
        }
    }



    /**
     * Rejects null, empty or text shorter than getMinLength(), showing a toast with the minimum.
     * For example, 9 characters against a minimum of 10 fails. No maximum check is made here.
     */
    public final boolean validateInput(String input) {
        if (TextUtils.isEmpty(input) || input.length() < getMinLength()) {
            toast(formatResString(R.string.tip_text_j, getMinLength()));
            return false;
        }
        return true;
    }

    public abstract String getInfoType();
    public abstract int getMaxLength();
    public abstract int getMinLength();

    public final void submitInput(String type) {
        // Validation runs again here. Without stored status info the method returns without any
        // message.
        if (!validateInput(inputText)) return;
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        if (info == null) return;
        // Name and doctor id come from SP's status info, the type from the subclass, and context
        // is the trimmed text.
        Map<String, String> data = new HashMap<>();
        data.put("name", info.getName());
        data.put("doctor_id", info.getDoctorId());
        data.put("type", type);
        data.put("context", inputText);
        request(AppCBSApi.class, "setUserInfo", data, new ApiCallback<SetUserInfoResult>() {
            @Override
            public void onRequest(Call<SetUserInfoResult> call) {
                Logger2.debug("UCUserSSFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<SetUserInfoResult> call) {
                Logger2.debug("UCUserSSFragment", call.toString());
                showLoading();
            }

            // Without network only a toast is shown.
            @Override
            public void onNoNetwork(Call<SetUserInfoResult> call) {
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(Call<SetUserInfoResult> call, Throwable t) {
                Logger2.debug("UCUserSSFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onResponse(Call<SetUserInfoResult> c, SetUserInfoResult r) {
                Logger2.debug("UCUserSSFragment", c.toString());
                if (r != null) {
                    if (r.isSuccess()) {
                        reloadUserInfo();
                    } else {
                        hideLoading();
                        toast(r.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }
        });
    }

    /**
     * Refetches user info through SP and finishes the screen on a response or a failure alike, so
     * a failed refetch still closes it. onNoNetwork does nothing and does not close the screen.
     */
    public final void reloadUserInfo() {
        SP.getInstance().fetchUserInfo(this, new ApiCallback<UserInfoResult>() {
            @Override
            public void onRequest(Call<UserInfoResult> call) {
                Logger2.debug("UCUserSSFragment", call.toString());
            }

            @Override
            public void onNoNetwork(Call<UserInfoResult> call) {
                // Do nothing
            }

            @Override
            public void onWaiting(Call<UserInfoResult> call) {
                Logger2.debug("UCUserSSFragment", call.toString());
            }

            @Override
            public void onResponse(Call<UserInfoResult> c, UserInfoResult r) {
                Logger2.debug("UCUserSSFragment", c.toString());
                finish();
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                Logger2.debug("UCUserSSFragment", call.toString());
                finish();
            }
        });
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_ss, container, false);
    }
}
