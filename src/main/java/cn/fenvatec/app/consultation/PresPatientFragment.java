/*
 * Shows a patient's prescription-intake details for one consultation order and moves the user to
 * the next step. Arguments come from the fragment bundle or a new intent, and loadArguments then
 * binds the action button, redraws the views and schedules the patient fetch. fetchPatientInfo
 * stores the server's patient in currentPatient, and updateViews and the click handler both read
 * that field. A click either asks the server to send a request for patient info, opens diagnosis
 * for an existing prescription, or creates a prescription first and then opens diagnosis with the
 * returned id.
 */
package cn.fenvatec.app.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresCreateResult;
import cn.fenvatec.app.result.PresPatientResult;
import cn.fenvatec.app.result.PresSendMessageResult;
import cn.fenvatec.common.ResizeActivity;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.ActivityViewModel;

public class PresPatientFragment extends BaseFragment<ActivityViewModel> {
    /**
     * The id fields are filled from the "OrderId", "OrderNo", "PresId", "RefusedPresId" and
     * "RefusedPresType" bundle keys, defaulting to "", and goToDiagnosis passes all of them on
     * unchanged except PresId.
     */
    private String orderId;
    private String orderNo;
    /**
     * Empty means no prescription exists yet, which makes the click handler call
     * createPrescription; a successful create overwrites it so a later click opens diagnosis
     * directly.
     */
    private String presId;
    private String refusedPresId;
    private String refusedPresType;
    /**
     * Read from the "UseToast" key, false when absent, and checked only by the patient-fetch
     * callbacks.
     */
    private boolean useToast;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: container only supplies layout params and the view is returned
        // unattached.
        return inflater.inflate(R.layout.fragment_pres_patient, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        hideSoftInput();
        setToolbarTitle(R.string.prescription_title);
        setToolbarBackEnabled(true);

        // Drop any patient kept from an earlier view
        currentPatient = null;

        // Load arguments
        loadArguments(getArguments());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent gives a null bundle, so the fields keep their earlier values, but the
        // button, views and fetch are still refreshed.
        loadArguments(intent == null ? null : intent.getBundleExtra("args"));
    }

    private void loadArguments(Bundle bundle) {
        // With a null bundle the fields are left untouched, which on first creation means they
        // stay null rather than "".
        if (bundle != null) {
            orderId = bundle.getString("OrderId", "");
            orderNo = bundle.getString("OrderNo", "");
            presId = bundle.getString("PresId", "");
            refusedPresId = bundle.getString("RefusedPresId", "");
            refusedPresType = bundle.getString("RefusedPresType", "");
            useToast = bundle.getBoolean("UseToast", false);
        }

        // Binding comes before updateViews; with no patient loaded, updateViews hides the info and
        // action containers so the button cannot be seen until a fetch succeeds.
        bindActionButton();
        updateViews();

        // Fetch the patient whether or not a prescription exists yet
        // Posted to the main looper 300 ms later, so the fetch and its loading UI start after
        // the current layout pass.
        new Handler(Looper.getMainLooper()).postDelayed(
                PresPatientFragment.this::fetchPatientInfo,
                300);
    }

    private void bindActionButton() {
        View actionNext = findView(R.id.action_next);
        if (actionNext != null) {
            actionNext.setOnClickListener(view -> {
                // Copied into a local so every check in this click uses the same patient even if a
                // fetch replaces the field meanwhile.
                PresPatientResult.PresPatient patient = currentPatient;
                if (patient == null) return;
                // Incomplete info or a set confirm flag means a request for patient info is sent.
                // Only complete, unconfirmed info goes on: for example infoFull true, infoConfirm
                // false and presId "" leads to createPrescription.
                if (!patient.infoFull() || patient.infoConfirm()) {
                    sendPerfectInfo();
                    trackEvent("cf_002");
                } else {
                    if (!TextUtils.isEmpty(presId)) {
                        goToDiagnosis(presId);
                    } else {
                        createPrescription();
                    }
                    // Logged right after the request is started, not after it succeeds, since the
                    // calls complete asynchronously.
                    trackEvent("cf_003");
                }
            });
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // Only the commit-completed key closes this screen; any other request key is ignored.
        if ("PresCommitCompleted".equals(requestKey)) {
            finish();
        }
    }

    /**
     * The patient held by this screen instance only. It is
     * cleared when the content view is created and replaced by each successful fetch. updateViews
     * and the click handler both read it.
     */
    private PresPatientResult.PresPatient currentPatient;

    private void fetchPatientInfo() {
        // Without an order number no request is made and the containers stay hidden.
        if (TextUtils.isEmpty(orderNo)) return;

        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);

        request(AppCBSApi.class, "getPresPatientInfo", params, new ApiCallback<PresPatientResult>() {
            @Override
            public void onRequest(Call<PresPatientResult> call) {
                if (useToast) showLoading();
                else showLoading();
            }

            @Override
            public void onResponse(Call<PresPatientResult> call, PresPatientResult result) {
                if (useToast) hideLoading();
                else hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only a successful response replaces the patient; failures leave any
                        // earlier patient and its views as they were.
                        currentPatient = result.getPresPatient();
                        updateViews();
                    } else {
                        // The server's own message is shown for a rejected request.
                        toast(result.getMsg());
                    }
                } else {
                    if (useToast) hideLoading();
                    else hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<PresPatientResult> call) {
                if (useToast) hideLoading();
                else hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(Call<PresPatientResult> call, Throwable t) {
                if (useToast) hideLoading();
                else hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onWaiting(Call<PresPatientResult> call) {
                if (useToast) showLoading();
                else showLoading();
            }
        });
    }

    private void sendPerfectInfo() {
        if (TextUtils.isEmpty(orderNo)) return;

        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        // type carries the patient's getInfoFull value as a string, or "0" when no patient is
        // held.
        params.put("type",
                currentPatient == null ? "0" : String.valueOf(currentPatient.getInfoFull()));

        request(AppCBSApi.class, "sendPerfectMessage", params, new ApiCallback<PresSendMessageResult>() {
            @Override
            public void onRequest(Call<PresSendMessageResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<PresSendMessageResult> call, PresSendMessageResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Send completed
                        finish();
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<PresSendMessageResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(Call<PresSendMessageResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onWaiting(Call<PresSendMessageResult> call) {
                showLoading();
            }
        });
    }

    private void createPrescription() {
        // An empty order id skips the request; the refused-prescription values are sent only when
        // non-empty, so a plain order sends just order_id.
        if (TextUtils.isEmpty(orderId)) return;

        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        if (!TextUtils.isEmpty(refusedPresId)) params.put("refused_presid", refusedPresId);
        if (!TextUtils.isEmpty(refusedPresType)) params.put("pres_type", refusedPresType);

        request(AppCBSApi.class, "createPrescription", params, new ApiCallback<PresCreateResult>() {
            @Override
            public void onRequest(Call<PresCreateResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<PresCreateResult> call, PresCreateResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Success
                        presId = result.getPresId();
                        goToDiagnosis(presId);
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<PresCreateResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(Call<PresCreateResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onWaiting(Call<PresCreateResult> call) {
                showLoading();
            }
        });
    }

    /**
     * aPresId is passed in rather than read from presId, so callers decide which prescription to
     * open; the diagnosis fragment is hosted in ResizeActivity.
     */
    private void goToDiagnosis(String aPresId) {
        Bundle args = new Bundle();
        args.putString("OrderId", orderId);
        args.putString("OrderNo", orderNo);
        args.putString("PresId", aPresId);
        args.putString("RefusedPresId", refusedPresId);
        args.putString("RefusedPresType", refusedPresType);
        startFragment(PresDiagnosisFragment.class, ResizeActivity.class, args);
    }

    /**
     * Redraws everything from currentPatient; each view is looked up and null-checked, so a layout
     * lacking a view just skips that row.
     */
    private void updateViews() {
        if (currentPatient == null) {
            View info = findView(R.id.info_container);
            if (info != null) info.setVisibility(View.INVISIBLE);
            View actions = findView(R.id.action_container);
            if (actions != null) actions.setVisibility(View.INVISIBLE);
        } else {
            View info = findView(R.id.info_container);
            if (info != null) info.setVisibility(View.VISIBLE);
            View actions = findView(R.id.action_container);
            if (actions != null) actions.setVisibility(View.VISIBLE);
            TextView actionNextTip = (TextView) findView(R.id.action_next_tip);
            if (actionNextTip != null) {
                String tip = currentPatient.getNextTip();
                boolean hasTip = !TextUtils.isEmpty(tip);
                // The tip is hidden only when info is full, unconfirmed and the server sent no
                // tip. Full with confirm set, or incomplete info, always shows it because those
                // cases supply their own text.
                actionNextTip.setVisibility((currentPatient.infoFull() && !currentPatient.infoConfirm() && !hasTip) ? View.GONE : View.VISIBLE);
                // Text choice: confirmed patients get prescription_text75, incomplete info gets
                // prescription_text24, and full unconfirmed info keeps the server tip (or "" when
                // none).
                if (currentPatient.infoFull()) {
                    if (currentPatient.infoConfirm()) {
                        tip = getResString(R.string.prescription_text75);
                    } else if (!hasTip) {
                        tip = "";
                    }
                } else {
                    tip = getResString(R.string.prescription_text24);
                }
                actionNextTip.setText(tip);
            }
            TextView actionNext = (TextView) findView(R.id.action_next);
            if (actionNext != null) {
                int stringId;
                // The button label follows the same three cases as the click handler: action1 for
                // incomplete, action7 for full and confirmed, action2 for full and unconfirmed.
                if (currentPatient.infoFull()) {
                    if (currentPatient.infoConfirm()) {
                        stringId = R.string.prescription_action7;
                    } else {
                        stringId = R.string.prescription_action2;
                    }
                } else {
                    stringId = R.string.prescription_action1;
                }
                actionNext.setText(stringId);
            }
            TextView p_name = (TextView) findView(R.id.p_name);
            if (p_name != null) {
                // Each row fills the resource's format placeholder with an HTML fragment: two
                // non-breaking spaces then the value in grey #666666, parsed by Html.fromHtml.
                p_name.setText(Html.fromHtml(formatResString(R.string.prescription_text2,
                        "&nbsp&nbsp <font color='#666666'>" + currentPatient.getName() + "</font>")));
            }
            TextView p_gender = (TextView) findView(R.id.p_gender);
            if (p_gender != null) {
                p_gender.setText(Html.fromHtml(formatResString(R.string.prescription_text3,
                        "&nbsp&nbsp <font color='#666666'>" + currentPatient.getGender() + "</font>")));
            }
            TextView p_age = (TextView) findView(R.id.p_age);
            if (p_age != null) {
                p_age.setText(Html.fromHtml(formatResString(R.string.prescription_text4,
                        "&nbsp&nbsp <font color='#666666'>" + currentPatient.getAge() + "</font>")));
            }
            TextView p_pregnant = (TextView) findView(R.id.p_pregnant);
            if (p_pregnant != null) {
                // Grey only when the value equals the literal "否"; any other value is shown in
                // #ff4400. The row is hidden when the value is empty.
                p_pregnant.setText(Html.fromHtml(formatResString(R.string.prescription_text7,
                        "&nbsp&nbsp <font color='" + ("否".equals(currentPatient.getPregnant()) ? "#666666" : "#ff4400") + "'>" + currentPatient.getPregnant() + "</font>")));
                p_pregnant.setVisibility(TextUtils.isEmpty(currentPatient.getPregnant()) ? View.GONE : View.VISIBLE);
            }
            TextView p_liver = (TextView) findView(R.id.p_liver);
            if (p_liver != null) {
                // An empty value is replaced by prescription_text43. Because that text is not the
                // literal "正常", an empty liver value shows the fallback in #ff4400 rather than
                // grey.
                p_liver.setText(Html.fromHtml(formatResString(R.string.prescription_text5,
                        "&nbsp&nbsp <font color='" + ("正常".equals(currentPatient.getLiver()) ? "#666666" : "#ff4400") + "'>" +
                                (TextUtils.isEmpty(currentPatient.getLiver()) ? getResString(R.string.prescription_text43) : currentPatient.getLiver()) +
                                "</font>")));
            }
            TextView p_allergy = (TextView) findView(R.id.p_allergy);
            if (p_allergy != null) {
                // Same pattern as the liver row, with "无" as the only value shown grey; empty
                // values fall back to prescription_text43 in #ff4400.
                p_allergy.setText(Html.fromHtml(formatResString(R.string.prescription_text6,
                        "&nbsp&nbsp <font color='" + ("无".equals(currentPatient.getAllergy()) ? "#666666" : "#ff4400") + "'>" +
                                (TextUtils.isEmpty(currentPatient.getAllergy()) ? getResString(R.string.prescription_text43) : currentPatient.getAllergy()) +
                                "</font>")));
            }
            TextView p_old_dise = (TextView) findView(R.id.p_old_dise);
            if (p_old_dise != null) {
                // Past-disease row, using the same "无" check and prescription_text43 fallback as
                // the allergy row.
                p_old_dise.setText(Html.fromHtml(formatResString(R.string.prescription_text6a,
                        "&nbsp&nbsp <font color='" + ("无".equals(currentPatient.getOldDise()) ? "#666666" : "#ff4400") + "'>" +
                                (TextUtils.isEmpty(currentPatient.getOldDise()) ? getResString(R.string.prescription_text43) : currentPatient.getOldDise()) +
                                "</font>")));
            }
            TextView p_now_dise = (TextView) findView(R.id.p_now_dise);
            if (p_now_dise != null) {
                // Current-disease row; the grey/orange-red choice and empty fallback work as in
                // the allergy row.
                p_now_dise.setText(Html.fromHtml(formatResString(R.string.prescription_text6b,
                        "&nbsp&nbsp <font color='" + ("无".equals(currentPatient.getNowDise()) ? "#666666" : "#ff4400") + "'>" +
                                (TextUtils.isEmpty(currentPatient.getNowDise()) ? getResString(R.string.prescription_text43) : currentPatient.getNowDise()) +
                                "</font>")));
            }
            TextView p_famille_dise = (TextView) findView(R.id.p_famille_dise);
            if (p_famille_dise != null) {
                // Family-disease row; it follows the same rules as the three rows above it.
                p_famille_dise.setText(Html.fromHtml(formatResString(R.string.prescription_text6c,
                        "&nbsp&nbsp <font color='" + ("无".equals(currentPatient.getFamilleDise()) ? "#666666" : "#ff4400") + "'>" +
                                (TextUtils.isEmpty(currentPatient.getFamilleDise()) ? getResString(R.string.prescription_text43) : currentPatient.getFamilleDise()) +
                                "</font>")));
            }
        }
    }
}
