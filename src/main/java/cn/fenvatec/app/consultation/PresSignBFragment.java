/*
 * Shows a loaded prescription for review and drives the signing and submission flow that follows.
 * On creation it reads the order and prescription ids from the arguments and wires the modify and
 * next buttons. It then renders an empty state and, after 300 ms, calls getPresInfoB. A successful
 * reply fills the patient, diagnosis and drug fields and renders again. The next button calls
 * caSignPres, whose uniqueId goes to PermissionRequester.sign through a SignVerifyCallback; that
 * callback finally calls commitPrescription, which posts commitPres and, on success, broadcasts
 * "PresCommitCompleted" and finishes the host activity.
 */
package cn.fenvatec.app.consultation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import cn.fenvatec.app.result.PresInfoBResult;
import cn.fenvatec.app.result.PresPatientResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.PermissionRequester;

/**
 * The fields are shared between the request callbacks and renderPrescriptionView. The ids stay
 * fixed after onContentViewCreated, while presPatient, diagnoses and presDrugList stay null until
 * getPresInfoB succeeds.
 */
public class PresSignBFragment extends BaseFragment<ActivityViewModel> {
    /**
     * The four ids default to "" when a key is missing. They stay null when there are no
     * arguments, and TextUtils.isEmpty treats that the same as empty, so loading, signing and
     * committing return early.
     */
    public String orderId;
    public String orderNo;
    public String presId;
    public String refusedPresId;
    /**
     * Holds the same view as R.id.medicines, which renderPrescriptionView looks up again before
     * adding rows.
     */
    public LinearLayout medicinesLayout;
    /**
     * Null means nothing has loaded yet, and renderPrescriptionView uses this to choose between
     * the hidden state and the filled state.
     */
    public PresPatientResult.PresPatient presPatient;
    public List<PresInfoBResult.Diagnosis> diagnoses;
    public PresInfoBResult.PresDrugList presDrugList;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_sign_b, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.prescription_title);
        setToolbarBackEnabled(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            orderId = arguments.getString("OrderId", "");
            orderNo = arguments.getString("OrderNo", "");
            presId = arguments.getString("PresId", "");
            refusedPresId = arguments.getString("RefusedPresId", "");
        }

        medicinesLayout = findView(R.id.medicines);
        if (medicinesLayout != null) {
            // Clears any children the layout was inflated with, so the list stays empty until the
            // drug data arrives.
            medicinesLayout.removeAllViews();
        }

        View actionModify = findView(R.id.action_modify);
        if (actionModify != null) {
            actionModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm action reopens the patient step in PresPatientActivity with
                    // OrderId, OrderNo and PresId, but not RefusedPresId, and then finishes this
                    // screen. Cancel and dismiss do nothing.
                    showConfirmDialog(getResString(R.string.prescription_text60), getResString(R.string.prescription_text62), getResString(R.string.prescription_text61), new Runnable() {
                        @Override
                        public void run() {
                            Bundle arguments = new Bundle();
                            arguments.putString("OrderId", orderId);
                            arguments.putString("OrderNo", orderNo);
                            arguments.putString("PresId", presId);
                            startFragment(PresPatientFragment.class, PresPatientActivity.class, arguments);
                            finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    // Recorded as soon as the dialog is shown, whether or not the user confirms.
                    trackEvent("cf_013");
                }
            });
        }

        View actionNext = findView(R.id.action_next);
        if (actionNext != null) {
            actionNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startCaSign returns at once when presId is empty, but both events below are
                    // still recorded.
                    startCaSign();
                    trackEvent("cf_014");
                    trackEvent("cf_015");
                }
            });
        }

        // Runs with presPatient still null, so the info block is hidden but keeps its space and
        // the next button is removed until data arrives.
        renderPrescriptionView();
        // Posts the load to the main thread 300 ms later, so its callbacks and the second render
        // happen after this method returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrescriptionInfo();
            }
        }, 300);
    }

    @Override
    public void onFragmentResult(final String action, final Bundle data) {
        // Uses the same action string that commitPrescription broadcasts on success.
        if ("PresCommitCompleted".equals(action)) {
            finish();
        }
    }

    /**
     * Sends openId and presId to caSignPres. onRequest and onWaiting show the loading indicator,
     * and every later callback hides it. A successful reply continues to certificate signing only
     * when it has a uniqueId and the host is a BaseActivity. A failed reply shows the server
     * message, a null reply or transport failure shows the network error, and no network shows its
     * own message.
     */
    public final void startCaSign() {
        if (TextUtils.isEmpty(presId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openId", PermissionRequester.getInstance().getOpenId());
        params.put("presId", presId);

        request(AppCBSApi.class, "caSignPres", params, new ApiCallback<CASignResult>() {
            @Override
            public void onResponse(Call<CASignResult> call, CASignResult result) {
                hideLoading();
                if (null != result) {
                    if (result.isSuccess()) {
                        FragmentActivity activity = getActivity();
                        String uniqueId = result.getUniqueId();
                        // A null activity, as when the fragment is detached, fails the instanceof
                        // check and falls to the toast.
                        if (!TextUtils.isEmpty(uniqueId) && activity instanceof BaseActivity) {
                            final BaseActivity baseActivity = (BaseActivity) activity;
                            verifyCertificate(baseActivity, uniqueId);
                        } else {
                            toast(getResString(R.string.str_10));
                        }
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<CASignResult> call, Throwable t) {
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
     * Starts signing with a fresh SignVerifyCallback bound to this fragment, the activity and the
     * uniqueId. RetrySignCallback calls this method again after the certificate step, so one
     * uniqueId can be signed more than once.
     */
    public final void verifyCertificate(final BaseActivity baseActivity, String uniqueId) {
        PermissionRequester.getInstance().sign(baseActivity, new SignVerifyCallback(this, baseActivity, uniqueId), uniqueId);
    }

    /**
     * Returns silently unless orderId, presId, status, message and uniqueId are all non-empty. The
     * request is sent through the host activity, and its reply is handled there with that
     * activity's load dialog, so success finishes the activity rather than just this fragment.
     */
    public final void commitPrescription(String status, String message, String uniqueId) {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(presId) || TextUtils.isEmpty(status)
                || TextUtils.isEmpty(message) || TextUtils.isEmpty(uniqueId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        // Sent only for a prescription that replaces a refused one; otherwise the key is left out
        // rather than sent as empty.
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        params.put("status", status);
        params.put("message", message);
        params.put("uniqueId", uniqueId);

        FragmentActivity activity = getActivity();
        // Without a BaseActivity host nothing is sent and nothing is shown.
        if (activity instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.request(AppCBSApi.class, "commitPres", params, new ApiCallback<PresCommitResult>() {
                @Override
                public void onResponse(Call<PresCommitResult> call, PresCommitResult result) {
                    baseActivity.closeSimpleLoadDialog();
                    if (null == result) {
                        baseActivity.closeSimpleLoadDialog();
                        baseActivity.toast(baseActivity.getString(R.string.error_network_error_tip));
                    } else {
                        if (result.isSuccess()) {
                            // Broadcasts first so listeners such as onFragmentResult can react
                            // before the activity closes.
                            baseActivity.sendLocalBroadcast("PresCommitCompleted", null);
                            baseActivity.finish();
                        } else {
                            baseActivity.toast(result.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call<PresCommitResult> call, Throwable t) {
                    baseActivity.closeSimpleLoadDialog();
                    baseActivity.toast(baseActivity.getString(R.string.error_network_error_tip));
                }

                @Override
                public void onNoNetwork(Call<PresCommitResult> call) {
                    baseActivity.closeSimpleLoadDialog();
                    baseActivity.toast(baseActivity.getString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(Call<PresCommitResult> call) {
                    baseActivity.showSimpleLoadDialog();
                }

                @Override
                public void onWaiting(Call<PresCommitResult> call) {
                    baseActivity.showSimpleLoadDialog();
                }
            });
        }
    }

    /**
     * Uses the same keys as commitPrescription, including the optional refused_presid. No loading
     * indicator is shown because onRequest and onWaiting are empty, while the other callbacks
     * still hide one. On failure the old field values are kept, so the last rendered state stays
     * on screen.
     */
    public final void loadPrescriptionInfo() {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(presId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }

        request(AppCBSApi.class, "getPresInfoB", params, new ApiCallback<PresInfoBResult>() {
            @Override
            public void onResponse(Call<PresInfoBResult> call, PresInfoBResult result) {
                hideLoading();
                if (null != result) {
                    if (result.isSuccess()) {
                        // All three fields are replaced together before rendering, so the view
                        // never mixes data from two replies.
                        presPatient = result.getPresPatient();
                        diagnoses = result.getDiagnosis();
                        presDrugList = result.getPresDrugList();
                        renderPrescriptionView();
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<PresInfoBResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<PresInfoBResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<PresInfoBResult> call) {

            }

            @Override
            public void onWaiting(Call<PresInfoBResult> call) {

            }
        });
    }

    /**
     * Can be called any number of times: every text is reset and the medicine rows are rebuilt
     * from the current fields. The visible parts of the screen are chosen only by whether
     * presPatient is null.
     */
    public final void renderPrescriptionView() {
        if (null == presPatient) {
            View infoContainer = findView(R.id.info_container);
            if (infoContainer != null) {
                // INVISIBLE rather than GONE keeps the block's space in the layout while it is
                // empty.
                infoContainer.setVisibility(View.INVISIBLE);
            }

            View actionNextContainer = findView(R.id.action_next_container);
            if (actionNextContainer != null) {
                actionNextContainer.setVisibility(View.GONE);
            }
        } else {
            View infoContainer = findView(R.id.info_container);
            if (infoContainer != null) {
                infoContainer.setVisibility(View.VISIBLE);
            }

            View actionNextContainer = findView(R.id.action_next_container);
            if (actionNextContainer != null) {
                actionNextContainer.setVisibility(View.VISIBLE);
            }

            TextView dName = findView(R.id.d_name);
            if (dName != null) {
                // The &nbsp entities keep the gaps between fields when they pass through
                // Html.fromHtml. A null field is printed as "null".
                dName.setText(Html.fromHtml(String.format(Locale.CHINESE,
                        "%s &nbsp&nbsp %s &nbsp&nbsp %s &nbsp&nbsp %s",
                        presPatient.getName(),
                        presPatient.getGender(),
                        presPatient.getAge(),
                        presPatient.getChild())));
            }

            // Same layout as d_name, without the fourth field.
            TextView dNameB = findView(R.id.d_name_b);
            if (dNameB != null) {
                dNameB.setText(Html.fromHtml(String.format(Locale.CHINESE,
                        "%s &nbsp&nbsp %s &nbsp&nbsp %s",
                        presPatient.getName(),
                        presPatient.getGender(),
                        presPatient.getAge())));
            }

            TextView dDesc = findView(R.id.d_desc);
            if (dDesc != null) {
                // The description is parsed as HTML, so any tags it holds are applied as
                // formatting.
                dDesc.setText(Html.fromHtml(presPatient.getFormatDesc()));
            }

            TextView dDate = findView(R.id.d_date);
            if (dDate != null) {
                // Shows the device's current date at render time, as four-digit year, month and
                // day, not a date from the response.
                dDate.setText(new SimpleDateFormat("yyyy-MM-dd",
                        Locale.CHINESE).format(new Date()));
            }

            TextView dDiagnosis = findView(R.id.d_diagnosis);
            if (dDiagnosis != null) {
                if (null != diagnoses && diagnoses.size() > 0) {
                    // Each content is prefixed with "、" and the first character is dropped
                    // afterwards. For example, "A" and "B" give "、A、B", which becomes "A、B".
                    StringBuilder diagnosisBuilder = new StringBuilder();
                    for (PresInfoBResult.Diagnosis diagnosis : diagnoses) {
                        diagnosisBuilder.append("、").append(diagnosis.getContent());
                    }
                    if (diagnosisBuilder.length() <= 0) {
                        dDiagnosis.setText("");
                    } else {
                        dDiagnosis.setText(Html.fromHtml(diagnosisBuilder.substring(1)));
                    }
                } else {
                    dDiagnosis.setText("");
                }
            }

            if (medicinesLayout != null) {
                // Clearing before rebuilding stops a second render from adding the rows again.
                medicinesLayout.removeAllViews();
            }
            final ArrayList<PresInfoBResult.HerbalInfo> herbalInfos =
                    null == presDrugList ? null : presDrugList.herbalInfo;
            if (null != herbalInfos) {
                LinearLayout medicines = findView(R.id.medicines);
                if (medicines != null) {
                    medicines.removeAllViews();
                }
                if (!herbalInfos.isEmpty()) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Holds the current row across iterations, so an odd index writes into the row
                    // made at the index before it.
                    View medicinesItemView = null;
                    int index = 0;
                    // Two medicines share one row: even indexes start a new row
                    for (PresInfoBResult.HerbalInfo info : herbalInfos) {
                        if (index % 2 == 0) {
                            // Both slots start INVISIBLE, so an odd count leaves the last right
                            // slot empty but keeping its width. For example, 3 herbs give rows [0,
                            // 1] and [2, hidden].
                            medicinesItemView = inflater.inflate(R.layout.view_pres_sign_medicines_item_b, medicines, false);
                            TextView medicinesNameA = medicinesItemView.findViewById(R.id.medicines_name_a);
                            TextView medicinesNameB = medicinesItemView.findViewById(R.id.medicines_name_b);
                            if (null != medicinesNameA) {
                                medicinesNameA.setVisibility(View.INVISIBLE);
                            }
                            if (null != medicinesNameB) {
                                medicinesNameB.setVisibility(View.INVISIBLE);
                            }
                            if (medicines != null) {
                                medicines.addView(medicinesItemView);
                            }
                        }
                        // Looked up again on every pass because on odd indexes the row was created
                        // in the previous iteration.
                        TextView medicinesNameA = medicinesItemView.findViewById(R.id.medicines_name_a);
                        TextView medicinesNameB = medicinesItemView.findViewById(R.id.medicines_name_b);
                        final String name = null == info.herbal_name ? "" : info.herbal_name;
                        // The amount and unit are joined with no space, so a null value or unit
                        // appears as "null". Remarks are added in parentheses only when they are
                        // non-empty.
                        final String text = name + " " + info.use_medicine_value + info.use_medicine_units
                                + (TextUtils.isEmpty(info.remarks) ? "" : (" (" + info.remarks + ")"));
                        SpannableString span = new SpannableString(text);
                        // The size and colour spans cover everything after the herb name, from the
                        // space before the amount to the end. For example, with the name "A",
                        // amount 10, unit "g" and no remarks, the text is "A 10g" and the spans
                        // cover positions 1 to 5. A null herbal_name is shown as an empty name.
                        span.setSpan(new AbsoluteSizeSpan(12, true),
                                name.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // An opaque grey, applied over the same range as the size span.
                        span.setSpan(new ForegroundColorSpan(0xff666666),
                                name.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The index never goes below zero, so index % 2 is always 0 or 1 and one
                        // of the two slots is filled.
                        if (index % 2 == 0) {
                            if (null != medicinesNameA) {
                                medicinesNameA.setVisibility(View.VISIBLE);
                                medicinesNameA.setText(span);
                            }
                        } else if (index % 2 == 1) {
                            if (null != medicinesNameB) {
                                medicinesNameB.setVisibility(View.VISIBLE);
                                medicinesNameB.setText(span);
                            }
                        }
                        index++;
                    }
                }
            }

            TextView useB = findView(R.id.use_b);
            if (useB != null) {
                PresInfoBResult.UsageInfo usageInfo = null == presDrugList ? null : presDrugList.usageInfo;
                if (null == usageInfo) {
                    useB.setVisibility(View.GONE);
                } else {
                    useB.setVisibility(View.VISIBLE);
                    // Fills the resource format with five usage fields in this fixed order, so the
                    // placeholders in the string must match it.
                    useB.setText(formatResString(R.string.consultation_str29,
                            usageInfo.herbal_medicine,
                            usageInfo.use_method,
                            usageInfo.once_use_medicine,
                            usageInfo.once_use_units,
                            usageInfo.use_frequency));
                }
            }

            TextView useDesc = findView(R.id.use_desc);
            if (useDesc != null) {
                PresInfoBResult.UsageInfo usageInfo = null == presDrugList ? null : presDrugList.usageInfo;
                // Shown only when usage info exists and its remarks are non-empty; otherwise the
                // line is removed.
                if (null != usageInfo && !TextUtils.isEmpty(usageInfo.remarks)) {
                    useDesc.setVisibility(View.VISIBLE);
                    useDesc.setText(formatResString(R.string.consultation_str30, usageInfo.remarks));
                } else {
                    useDesc.setVisibility(View.GONE);
                }
            }

            TextView useDescB = findView(R.id.use_desc_b);
            if (useDescB != null) {
                PresInfoBResult.UsageInfo usageInfo = null == presDrugList ? null : presDrugList.usageInfo;
                if (null == usageInfo) {
                    useDescB.setVisibility(View.GONE);
                } else {
                    useDescB.setVisibility(View.VISIBLE);
                    // The string "2" selects the consultation_str32 wording and any other value,
                    // including null, selects consultation_str31. Both take total_nums.
                    if ("2".equals(usageInfo.is_use_boi)) {
                        useDescB.setText(formatResString(R.string.consultation_str32, usageInfo.total_nums));
                    } else {
                        useDescB.setText(formatResString(R.string.consultation_str31, usageInfo.total_nums));
                    }
                }
            }
        }
    }
}
