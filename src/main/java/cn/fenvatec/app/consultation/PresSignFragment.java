/*
 * Shows a prescription for the doctor to check and sign, then drives the signing and submission
 * requests. onContentViewCreated reads the order and prescription ids from the arguments, wires
 * the two buttons, renders an empty state and, 300 ms later, calls loadPresInfo. A successful
 * loadPresInfo response fills patient, diagnoses and medicines and runs refreshViews again. The
 * next button calls requestCaSign, which fetches a uniqueId and hands it to startCaSign. The
 * signing result comes back through SignCallback, which either restarts signing via
 * SignDialogCallback or calls commitPres, and a successful commit broadcasts PresCommitCompleted
 * and closes the activity.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CASignResult;
import cn.fenvatec.app.result.PresCommitResult;
import cn.fenvatec.app.result.PresInfoResult;
import cn.fenvatec.app.result.PresMedicinesResult;
import cn.fenvatec.app.result.PresPatientResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.PermissionRequester;
import unnamed.ResultCallback;

/**
 * Its public methods startCaSign, commitPres and toast are what SignCallback and
 * SignDialogCallback call back into, so those classes depend on this fragment staying alive during
 * signing.
 */
public class PresSignFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Filled from the OrderId argument; an empty value makes loadPresInfo and commitPres return
     * without sending a request.
     */
    public String orderId;
    /**
     * No request here sends this value; it is only passed on to PresPatientFragment by the modify
     * action.
     */
    public String orderNo;
    /**
     * Required by loadPresInfo, requestCaSign and commitPres, each of which returns early when it
     * is empty.
     */
    public String presId;
    /**
     * Optional: loadPresInfo and commitPres send it as refused_presid only when it is non-empty,
     * and the modify action does not pass it on.
     */
    public String refusedPresId;

    /**
     * Stays null until loadPresInfo succeeds; refreshViews treats null as "not loaded" and hides
     * the prescription body and the next button.
     */
    public PresPatientResult.PresPatient patient;
    /**
     * These lists are replaced as a whole by each successful loadPresInfo response; either may be
     * null or empty, which refreshViews renders as blank diagnosis text or no medicine rows.
     */
    public List<PresInfoResult.Diagnosis> diagnoses;
    public List<PresMedicinesResult.Medicines> medicines;

    /**
     * Holds one inflated row per medicine; refreshViews clears and refills it, and each row
     * carries its MedicineItemHolder as the view tag.
     */
    public LinearLayout medicinesContainer;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_sign, container, false);
    }

    /**
     * Wraps one medicine row and stores itself as the root view's tag, which is how refreshViews
     * gets the holder back from a child of medicinesContainer.
     */
    public static class MedicineItemHolder {
        public View rootView;

        public MedicineItemHolder(LayoutInflater inflater, ViewGroup container) {
            // attachToRoot is false so the caller decides when the row joins the container;
            // addMedicineItem adds it right after construction.
            rootView = inflater.inflate(R.layout.view_pres_sign_medicines_item, container, false);
            if (rootView != null) {
                rootView.setTag(MedicineItemHolder.this);
            }
        }

        /**
         * num is the display index as text, so for num "2" the name line reads "2. " followed by
         * the medicine name. Nothing is bound when the row failed to inflate or medicine is null.
         */
        public void bindMedicine(String num, PresMedicinesResult.Medicines medicine) {
            if (rootView == null || medicine == null) return;
            TextView m_name = rootView.findViewById(R.id.m_name);
            if (m_name != null) {
                m_name.setText(String.format(Locale.CHINESE, "%s. %s", num, medicine.getMedicineName()));
            }
            TextView m_norms = rootView.findViewById(R.id.m_norms);
            if (m_norms != null) {
                m_norms.setText(m_norms.getContext().getString(R.string.prescription_text71, medicine.getMedicinePackageSpec()));
            }
            TextView m_sum = rootView.findViewById(R.id.m_sum);
            if (m_sum != null) {
                m_sum.setText(rootView.getContext().getString(R.string.prescription_text51, medicine.getDoseNumber()));
            }
            TextView m_method = rootView.findViewById(R.id.m_method);
            if (m_method != null) {
                // The inner format joins dosing way, single dose and unit with no spaces, then
                // adds frequency and the days text with two spaces between each, and the whole is
                // placed into the prescription_text52 string.
                m_method.setText(rootView.getContext().getString(R.string.prescription_text52, String.format(Locale.CHINESE,
                        "%s%s%s  %s  %s", medicine.getDosingWay(), medicine.getSingleDose(), medicine.getSingleDoseUnit(),
                        medicine.getDosingFrequency(), rootView.getContext().getString(R.string.prescription_text55, medicine.getMedicineDays()))));
            }
            TextView m_desc = rootView.findViewById(R.id.m_desc);
            if (m_desc != null) {
                // With no supplement the line is hidden rather than left blank, so an empty note
                // takes no space in the row.
                if (TextUtils.isEmpty(medicine.getSupplement())) {
                    m_desc.setVisibility(View.GONE);
                } else {
                    m_desc.setVisibility(View.VISIBLE);
                    m_desc.setText(rootView.getContext().getString(R.string.prescription_text53, medicine.getSupplement()));
                }
            }
        }
    }

    /**
     * Assumes medicinesContainer is non-null; refreshViews checks this before calling. Each new
     * row is appended at the end of the container.
     */
    public final void addMedicineItem(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        MedicineItemHolder holder = new MedicineItemHolder(inflater, medicinesContainer);
        medicinesContainer.addView(holder.rootView);
    }

    /**
     * Closes this fragment when the PresCommitCompleted action arrives, the same action name
     * commitPres broadcasts after a successful submit.
     */
    @Override
    public void onFragmentResult(String action, Bundle bundle) {
        if ("PresCommitCompleted".equals(action)) {
            finish();
        }
    }

    /**
     * The result arrives in a SignCallback that keeps this fragment, the activity and the id, so
     * it can either commit or restart signing with the same id.
     */
    public final void startCaSign(BaseActivity activity, String uniqueId) {
        ResultCallback callback = new SignCallback(this, activity, uniqueId);
        PermissionRequester.getInstance().sign(activity, callback, uniqueId);
    }

    /**
     * Submits the signing outcome. If any of the ids, status, message or uniqueId is empty, the
     * call is dropped with no request and no toast.
     */
    public final void commitPres(String status, String message, String uniqueId) {
        if (TextUtils.isEmpty(orderId)) return;
        if (TextUtils.isEmpty(presId)) return;
        if (TextUtils.isEmpty(status)) return;
        if (TextUtils.isEmpty(message)) return;
        if (TextUtils.isEmpty(uniqueId)) return;
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        params.put("status", status);
        params.put("message", message);
        params.put("uniqueId", uniqueId);
        // The request goes through the host activity rather than the fragment, and nothing is sent
        // if the host is not a BaseActivity; the callbacks then drive the activity's own loading
        // dialog and toasts.
        FragmentActivity fActivity = getActivity();
        if (fActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) fActivity;
            activity.request(AppCBSApi.class, "commitPres", params, new ApiCallback<PresCommitResult>() {
                @Override
                public void onResponse(Call<PresCommitResult> call, PresCommitResult response) {
                    activity.closeSimpleLoadDialog();
                    if (response != null) {
                        if (response.isSuccess()) {
                            // The broadcast is sent before finishing so listeners for
                            // PresCommitCompleted learn of the submission.
                            activity.sendLocalBroadcast("PresCommitCompleted", null);
                            activity.finish();
                        } else {
                            // A refusal from the server keeps the screen open and shows the
                            // server's message.
                            activity.toast(response.getMsg());
                        }
                    } else {
                        activity.closeSimpleLoadDialog();
                        activity.toast(activity.getString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<PresCommitResult> call, Throwable e) {
                    activity.closeSimpleLoadDialog();
                    activity.toast(activity.getString(R.string.error_network_error_tip));
                }

                @Override
                public void onNoNetwork(Call<PresCommitResult> call) {
                    activity.closeSimpleLoadDialog();
                    activity.toast(activity.getString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(Call<PresCommitResult> call) {
                    activity.showSimpleLoadDialog();
                }

                @Override
                public void onWaiting(Call<PresCommitResult> call) {
                    activity.showSimpleLoadDialog();
                }
            });
        }
    }

    /**
     * First step of signing: asks the caSignPres endpoint for a uniqueId tied to this prescription
     * and the signer's openId. Returns without a request when presId is empty.
     */
    public final void requestCaSign() {
        if (TextUtils.isEmpty(presId)) return;
        Map<String, String> params = new HashMap<>();
        params.put("openId", PermissionRequester.getInstance().getOpenId());
        params.put("presId", presId);
        request(AppCBSApi.class, "caSignPres", params, new ApiCallback<CASignResult>() {
            @Override
            public void onResponse(Call<CASignResult> call, CASignResult response) {
                hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        FragmentActivity fActivity = getActivity();
                        String uniqueId = response.getUniqueId();
                        // Signing starts only with a non-empty uniqueId and a BaseActivity host;
                        // otherwise the str_10 message is shown and the flow stops here.
                        if (!TextUtils.isEmpty(uniqueId) && fActivity instanceof BaseActivity) {
                            startCaSign((BaseActivity) fActivity, uniqueId);
                        } else {
                            toast(getResString(R.string.str_10));
                        }
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<CASignResult> call, Throwable e) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<CASignResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<CASignResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(Call<CASignResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Fetches the patient, diagnoses and medicines for this prescription, stores them and
     * re-renders. A failed or refused response leaves the previously stored fields untouched.
     */
    public final void loadPresInfo() {
        if (TextUtils.isEmpty(orderId)) return;
        if (TextUtils.isEmpty(presId)) return;
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        request(AppCBSApi.class, "getPresInfo", params, new ApiCallback<PresInfoResult>() {
            @Override
            public void onResponse(Call<PresInfoResult> call, PresInfoResult response) {
                hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // All three fields are assigned before refreshViews, so the render sees a
                        // set that all comes from the same response.
                        patient = response.getPresPatient();
                        diagnoses = response.getDiagnosis();
                        medicines = response.getMedicines();
                        refreshViews();
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<PresInfoResult> call, Throwable e) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<PresInfoResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            // No loading indicator is shown when this request starts, unlike requestCaSign.
            @Override
            public void onRequest(Call<PresInfoResult> call) {
            }

            @Override
            public void onWaiting(Call<PresInfoResult> call) {
            }
        });
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.prescription_title);
        setToolbarBackEnabled(true);

        // Each id defaults to an empty string when missing, which the request methods treat as
        // absent. Without arguments the fields stay null, and TextUtils.isEmpty treats null as
        // empty too.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("OrderId", "");
            orderNo = bundle.getString("OrderNo", "");
            presId = bundle.getString("PresId", "");
            refusedPresId = bundle.getString("RefusedPresId", "");
        }

        medicinesContainer = (LinearLayout) findView(R.id.medicines);
        if (medicinesContainer != null) {
            medicinesContainer.removeAllViews();
        }

        View mAction = findView(R.id.action_modify);
        if (mAction != null) {
            // The modify action asks for confirmation first; cancelling or dismissing the dialog
            // does nothing.
            mAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(getResString(R.string.prescription_text60),
                            getResString(R.string.prescription_text62),
                            getResString(R.string.prescription_text61),
                            new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("OrderId", orderId);
                                    bundle.putString("OrderNo", orderNo);
                                    bundle.putString("PresId", presId);
                                    // Only the order number and the two prescription ids are
                                    // passed to PresPatientFragment, and this screen closes so it
                                    // is not left behind it.
                                    startFragment(PresPatientFragment.class, PresPatientActivity.class, bundle);
                                    finish();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            },
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                    // Tracked on every click, whether or not the dialog is later confirmed.
                    trackEvent("cf_013");
                }
            });
        }
        View mNext = findView(R.id.action_next);
        if (mNext != null) {
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first request is made here; the rest of the chain runs from its
                    // response and from SignCallback.
                    requestCaSign();
                    trackEvent("cf_014");
                    trackEvent("cf_015");
                }
            });
        }
        // With patient still null, this first render hides the body and the next button until the
        // data arrives.
        refreshViews();

        Handler handler = new Handler(Looper.getMainLooper());
        // loadPresInfo runs on the main thread 300 ms after the view is set up; its early returns
        // still apply if the ids are empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPresInfo();
            }
        }, 300);
    }

    /**
     * Renders from the patient, diagnoses and medicines fields and can run any number of times;
     * medicine rows are rebuilt on each call rather than accumulated.
     */
    public final void refreshViews() {
        if (patient == null) {
            View mSignInfo = findView(R.id.info_container);
            if (mSignInfo != null) {
                mSignInfo.setVisibility(View.INVISIBLE);
            }
            View mSignNext = findView(R.id.action_next_container);
            if (mSignNext != null) {
                mSignNext.setVisibility(View.GONE);
            }
        } else {
            View mSignInfo = findView(R.id.info_container);
            if (mSignInfo != null) {
                mSignInfo.setVisibility(View.VISIBLE);
            }
            View mSignNext = findView(R.id.action_next_container);
            if (mSignNext != null) {
                mSignNext.setVisibility(View.VISIBLE);
            }

            TextView d_name = (TextView) findView(R.id.d_name);
            if (d_name != null) {
                // "&nbsp" is used without a trailing semicolon, which Html.fromHtml still reads as
                // a non-breaking space, so the fields keep a visible gap.
                String format = "%s &nbsp&nbsp %s &nbsp&nbsp %s &nbsp&nbsp %s";
                d_name.setText(Html.fromHtml(String.format(Locale.CHINESE, format,
                        patient.getName(), patient.getGender(), patient.getAge(), patient.getChild())));
            }

            // d_name_b shows the same patient line without the getChild value.
            TextView d_name_b = (TextView) findView(R.id.d_name_b);
            if (d_name_b != null) {
                String format = "%s &nbsp&nbsp %s &nbsp&nbsp %s";
                d_name_b.setText(Html.fromHtml(String.format(Locale.CHINESE, format,
                        patient.getName(), patient.getGender(), patient.getAge())));
            }

            TextView d_desc = (TextView) findView(R.id.d_desc);
            if (d_desc != null) {
                d_desc.setText(Html.fromHtml(patient.getFormatDesc()));
            }

            TextView d_date = (TextView) findView(R.id.d_date);
            if (d_date != null) {
                // The date shown is the device's current date at render time, not a date from the
                // response.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                d_date.setText(dateFormat.format(new Date()));
            }

            TextView d_diagnosis = (TextView) findView(R.id.d_diagnosis);
            if (d_diagnosis != null) {
                if (diagnoses != null && diagnoses.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Each entry is prefixed with the 、 separator; for contents A and B the
                    // builder holds "、A、B", and substring(1) leaves "A、B" because the separator is
                    // a single char.
                    for (PresInfoResult.Diagnosis diagnosis : diagnoses) {
                        builder.append("、").append(diagnosis.getContent());
                    }
                    // drop the leading separator
                    if (builder.length() > 0) {
                        d_diagnosis.setText(Html.fromHtml(builder.substring(1)));
                    } else {
                        d_diagnosis.setText("");
                    }
                } else {
                    d_diagnosis.setText("");
                }
            }

            // The container is emptied first, so childCount below is always 0 and one row is
            // inflated per medicine; with three medicines, three rows are added and numbered 1 to
            // 3.
            if (medicinesContainer != null) {
                medicinesContainer.removeAllViews();
            }
            if (medicines != null && medicines.size() > 0 && medicinesContainer != null) {
                int medicineHolderCount = medicines.size();
                int childCount = medicinesContainer.getChildCount();
                if (medicineHolderCount - childCount > 0) {
                    FragmentActivity activity = getActivity();
                    // With no host activity no rows are added, and the binding loop below then
                    // stops at the first index.
                    if (activity != null) {
                        for (int i = 0; i < medicineHolderCount - childCount; i++) {
                            addMedicineItem(activity);
                        }
                    }
                }
                for (int i = 0; i < medicines.size(); i++) {
                    if (i < medicinesContainer.getChildCount()) {
                        View child = medicinesContainer.getChildAt(i);
                        if (child != null) {
                            Object tag = child.getTag();
                            if (tag instanceof MedicineItemHolder) {
                                // i + 1 gives the one-based number shown before each medicine
                                // name.
                                String num = String.valueOf(i + 1);
                                ((MedicineItemHolder) tag).bindMedicine(num, medicines.get(i));
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
