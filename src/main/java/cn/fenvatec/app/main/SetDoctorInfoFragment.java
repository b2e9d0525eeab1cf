/*
 * Collects a doctor's name, hospital, department and medical title, and enables commit only when
 * all four are non-empty after spaces are stripped. Each field's watcher stores the cleaned value
 * in a public field and calls updateCommitButton. The title field is filled from a
 * DoctorTitleSelector, whose setText fires that same watcher. Submitting posts the four values to
 * setDoctorInfo, and on success it notifies MainActivity instead of navigating itself. The
 * "HideToolbarNavigationIcon" argument decides whether the toolbar back icon is shown.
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
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.RegisterResult;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;

public class SetDoctorInfoFragment extends BaseFragment<ActivityViewModel> {
    /**
     * The four values are stored cleaned and sent as the name, hospital, dept and medical_title
     * request fields.
     */
    public String name = "";
    public String hospital = "";
    public String dept = "";
    public String medicalTitle = "";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_user_info, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        Bundle arg = getArguments();
        // If the arguments or the key are missing, the icon is shown.
        boolean hideToolbarNavigationIcon = arg != null ? arg.getBoolean("HideToolbarNavigationIcon", false) : false;
        if (hideToolbarNavigationIcon) {
            hideToolbarNavigationIcon();
        } else {
            showToolbarNavigationIcon();
        }

        TextView titleView = findView(R.id.wp_title);
        if (titleView != null) {
            titleView.setText(R.string.wptitle_set_info);
        }

        setupNameInput();
        setupHospitalInput();
        setupDeptInput();
        setupTitleInput();
        setupCommitButton();
    }

    public final void setupNameInput() {
        final EditText nameInput = findView(R.id.name_input);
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
                    // The text is trimmed and then every space character is removed, so "  Li Ming
                    // " becomes "LiMing". Tabs are removed only at the ends, by trim.
                    name = s.toString().trim().replaceAll(" ", "");
                    updateCommitButton();
                }
            });
        }
    }

    public final void setupHospitalInput() {
        EditText hospitalInput = findView(R.id.consulting_hospital_input);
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
                    hospital = s.toString().trim().replaceAll(" ", "");
                    updateCommitButton();
                }
            });
        }
    }

    public final void setupDeptInput() {
        EditText dept = findView(R.id.consulting_room_input);
        if (dept != null) {
            dept.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The outer-class qualifier is needed because the local variable dept hides
                    // the field.
                    SetDoctorInfoFragment.this.dept = s.toString().trim().replaceAll(" ", "");
                    updateCommitButton();
                }
            });
        }
    }

    public final void setupTitleInput() {
        // The title is a TextView whose text comes from the selector, not from typing.
        final TextView title = findView(R.id.title_input);
        if (title != null) {
            title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This fires both for selector choices and for any other setText on this view.
                    medicalTitle = s.toString().trim().replaceAll(" ", "");
                    updateCommitButton();
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the title picker, passing this view so the chosen title can be
                    // written into it.
                    showDoctorTitleSelector(title);
                }
            });
        }
    }

    public final void setupCommitButton() {
        TextView commitView = findView(R.id.commit);
        if (commitView != null) {
            commitView.setEnabled(false);
            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postDoctorInfo();
                    trackEvent("110004");
                }
            });
        }
    }

    public final void updateCommitButton() {
        TextView commitView = findView(R.id.commit);
        if (commitView != null) {
            // All four fields must be non-empty. For example, a field holding only spaces strips
            // to "" and keeps the button disabled.
            commitView.setEnabled(!TextUtils.isEmpty(name)
                    && !TextUtils.isEmpty(hospital)
                    && !TextUtils.isEmpty(dept)
                    && !TextUtils.isEmpty(medicalTitle));
        }
    }

    /**
     * The chosen title is written into the view, and the watcher then updates medicalTitle and the
     * button.
     */
    public final void showDoctorTitleSelector(final TextView titleView) {
        DoctorTitleSelector selector = new DoctorTitleSelector();
        selector.setOnDoctorTitleSelectListener(new DoctorTitleSelector.TitleSelectListener() {
            @Override
            public void onTitleSelected(String title) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
        showFragment(selector);
    }

    public final void postDoctorInfo() {
        // Connectivity is checked before building the request, so when offline nothing is sent and
        // only a message appears.
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("hospital", hospital);
        map.put("dept", dept);
        map.put("medical_title", medicalTitle);
        request(AppCBSApi.class, "setDoctorInfo", map, new ApiCallback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, RegisterResult result) {
                Logger2.debug("SetUserInfoFragment", call.toString());
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        Bundle args = new Bundle();
                        // On success, MainActivity is told by a "From" extra. This fragment itself
                        // stays open.
                        args.putString("From", "SetDoctorInfoFragment.Success");
                        BaseApplication.getInstance().notifyActivity(MainActivity.class, args);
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
                Logger2.debug("SetUserInfoFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(Call<RegisterResult> call) {
                Logger2.debug("SetUserInfoFragment", call.toString());
                // The loading indicator shown here is cleared in onResponse or onFailure.
                showLoading();
            }

            @Override
            public void onWaiting(Call<RegisterResult> call) {
                Logger2.debug("SetUserInfoFragment", call.toString());
                showLoading();
            }

            // No message here; the offline case is reported by the check at the top of
            // postDoctorInfo.
            @Override
            public void onNoNetwork(Call<RegisterResult> call) {

            }
        });
    }
}
