/*
 * Runs the diagnosis step of a prescription. It reads order and prescription ids from the fragment
 * arguments, fetches the patient and any saved diagnoses, and shows them as up to five numbered
 * rows. The user can add diseases picked on a search screen, and the chosen disease ids are then
 * submitted before moving on to a medicines screen. Picked diseases live in per-type lists
 * selected by diagnosisType, and refreshViews rebuilds the rows in diagnosisContainer from the
 * active list. onContentViewCreated must run before loading or committing, because it sets the
 * labels, the container and the ids those steps read.
 */
package cn.fenvatec.app.consultation;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.fenvatec.app.result.PresDiagnosisCommitResult;
import cn.fenvatec.app.result.PresDiagnosisResult;
import cn.fenvatec.app.result.PresPatientResult;
import cn.fenvatec.app.result.SearchDiseaseResult;

import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.DiagnosisItemView;

public class PresDiagnosisFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Records which of the two next-action containers is shown. It is kept in a field so
     * onContentViewCreated and refreshViews can reapply the choice after the view is rebuilt: true
     * shows action_next_container, false shows action_next_b_container.
     */
    private boolean nextVisible = true;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_diagnosis, container, false);
    }

    /**
     * Every lookup is null-checked, so this can be called before the view exists; the flag is
     * still stored and applied once the view is created.
     */
    public void onShowNextContainer() {
        nextVisible = true;
        View nextContainer = findView(R.id.action_next_container);
        if (nextContainer != null)
            nextContainer.setVisibility(View.VISIBLE);
        View nextBContainer = findView(R.id.action_next_b_container);
        if (nextBContainer != null)
            nextBContainer.setVisibility(View.GONE);
    }

    /**
     * Mirror of onShowNextContainer that stores false and shows the alternate container. Both
     * containers' buttons share nextClickListener, so the choice changes only which button is
     * visible.
     */
    public void onShowNextBContainer() {
        nextVisible = false;
        View nextContainer = findView(R.id.action_next_container);
        if (nextContainer != null)
            nextContainer.setVisibility(View.GONE);
        View nextBContainer = findView(R.id.action_next_b_container);
        if (nextBContainer != null)
            nextBContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The two checks are independent. A completed commit closes this screen. A disease selection
     * carries diseaseId and diseaseName; it is stored in the list for the current type and also
     * appended as a visible row.
     */
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if ("PresCommitCompleted".equals(requestKey)) {
            finish();
        }

        if ("com.fenvatec.disease.select".equals(requestKey)) {
            String did = result.getString("diseaseId");
            String dna = result.getString("diseaseName");
            addDisease(did, dna);
            addDiagnosisItem(getContext(), dna);
        }
    }

    /**
     * Routes the picked disease by diagnosisType: "xy" and "zy" have their own lists, and any
     * other value goes to otherDiseases.
     */
    private void addDisease(String did, String dna) {
        SearchDiseaseResult.Disease d = new SearchDiseaseResult.Disease(did, dna);
        if ("xy".equals(diagnosisType)) {
            xyDiseases.add(d);
        } else if ("zy".equals(diagnosisType)) {
            zyDiseases.add(d);
        } else {
            otherDiseases.add(d);
        }
    }

    /**
     * Copied from the arguments with empty-string defaults. Loading and committing are skipped
     * while orderId or presId is null or empty.
     */
    private String orderId;
    private String orderNo;
    private String presId;
    private String refusedPresId;
    private String refusedPresType;
    /**
     * Has six entries so the next-index label can show one past the fifth row.
     */
    private String[] indexLabels;
    /**
     * One caption per allowed row, indexed by the row's position.
     */
    private String[] diagnosisLabels;

    /**
     * Holds one inflated view per diagnosis row. Its child count serves as the running row count
     * that addDiagnosisItem caps at five.
     */
    private LinearLayout diagnosisContainer;
    /**
     * Set by the last successful load. While it is null, refreshViews keeps the info block and the
     * primary next container hidden.
     */
    private PresPatientResult.PresPatient patient;
    private List<PresDiagnosisResult.Diagnosis> diagnoses;
    @Override
    @SuppressLint("NewApi")
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.prescription_title);
        setToolbarVisible(true);

        indexLabels = new String[]{"1.", "2.", "3.", "4.", "5.", "6."};
        diagnosisLabels = new String[] {
                getResString(R.string.prescription_text10),
                getResString(R.string.prescription_text11),
                getResString(R.string.prescription_text12),
                getResString(R.string.prescription_text13),
                getResString(R.string.prescription_text14)
        };

        // Drops any rows left in the layout and hides the full tip, so the screen starts empty.
        // Rows come back only through refreshViews or a disease selection.
        diagnosisContainer = (LinearLayout)findView(R.id.diagnosis);
        if (diagnosisContainer != null) {
            diagnosisContainer.removeAllViews();

            View v = findView(R.id.di_full_tip);
            if (v != null) v.setVisibility(View.GONE);
        }

        // Opens the disease search screen; its pick returns through onFragmentResult under the
        // disease select key.
        View v = findView(R.id.di_add_action);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiseaseSearchInputFragment dsb = new DiseaseSearchInputFragment();
                    showFragment(dsb);
                }
            });
        }

        // Reapplies the stored choice, because onShowNextContainer or onShowNextBContainer may
        // have run before this view existed.
        View nextContainer = findView(R.id.action_next_container);
        if (nextContainer != null) {
            nextContainer.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
        }
        View nextBContainer = findView(R.id.action_next_b_container);
        if (nextBContainer != null) {
            nextBContainer.setVisibility(nextVisible ? View.GONE : View.VISIBLE);
        }

        View nextView = findView(R.id.action_next);
        if (nextView != null) {
            nextView.setOnClickListener(nextClickListener);
        }
        View nextBView = findView(R.id.action_next_b);
        if (nextBView != null) {
            nextBView.setOnClickListener(nextClickListener);
        }

        TextView type_index = (TextView)findView(R.id.type_index);
        if (type_index != null) {
            type_index.setText(indexLabels[0]);
        }

        // Without arguments the ids stay null, which TextUtils.isEmpty treats as empty, so no load
        // or commit is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("OrderId", "");
            orderNo = bundle.getString("OrderNo", "");
            presId = bundle.getString("PresId", "");
            refusedPresId = bundle.getString("RefusedPresId", "");
            refusedPresType = bundle.getString("RefusedPresType", "");
        }

        // First pass with patient still null hides the info block until data arrives.
        refreshViews();

        // Posts the load to the main looper after a 300 ms delay rather than calling it inline.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPresDiagnosis();
            }
        }, 300);
    }

    /**
     * Sends the active type's disease ids and, on success, opens the medicines screen for that
     * type.
     */
    private void commitDiagnosis() {
        if (TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(presId)) {
            return;
        }

        // Only the "zy" type submits zyDiseases; every other value submits xyDiseases. Example: an
        // xy list with ids "a" and "" is sent as ["a"].
        JSONArray diseaseIds = new JSONArray();
        if ("zy".equals(diagnosisType)) {
            for (SearchDiseaseResult.Disease disease : zyDiseases) {
                putDiseaseId(diseaseIds, disease);
            }
        } else {
            for (SearchDiseaseResult.Disease disease : xyDiseases) {
                putDiseaseId(diseaseIds, disease);
            }
        }

        // pres_type is fixed at "1" for commits, whereas the load sends refusedPresType.
        // refused_presid is added only when it is non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        params.put("data", diseaseIds.toString());
        if (!TextUtils.isEmpty(refusedPresId))
            params.put("refused_presid", refusedPresId);
        params.put("pres_type", "1");

        // onRequest and onWaiting show the spinner, and each outcome below hides it.
        request(AppCBSApi.class, "commitPresDiagnosis", params, new ApiCallback<PresDiagnosisCommitResult>() {
            @Override
            public void onRequest(Call<PresDiagnosisCommitResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(Call<PresDiagnosisCommitResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<PresDiagnosisCommitResult> call, PresDiagnosisCommitResult result) {
                hideLoading();

                if (result != null) {
                    if (result.isSuccess()) {
                        {
                            // Forwards the ids to the next screen. "zy" leads to
                            // PresMedicinesBFragment and any other type to PresMedicinesFragment.
                            Bundle args = new Bundle();
                            args.putString("OrderId", orderId);
                            args.putString("OrderNo", orderNo);
                            args.putString("PresId", presId);
                            args.putString("RefusedPresId", refusedPresId);
                            Class fragmentCls = "zy".equals(diagnosisType)
                                    ? PresMedicinesBFragment.class
                                    : PresMedicinesFragment.class;
                            startFragment(fragmentCls, args);
                        }
                    } else {
                        // A response that is present but unsuccessful shows the server's own
                        // message.
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<PresDiagnosisCommitResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<PresDiagnosisCommitResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Skips empty ids, so the data array can be shorter than the list, or [] if no disease has an
     * id.
     */
    private void putDiseaseId(JSONArray diseaseIds, SearchDiseaseResult.Disease disease) {
        if (!TextUtils.isEmpty(disease.getId()))
            diseaseIds.put(disease.getId());
    }

    /**
     * Fetches the patient and saved diagnoses for this prescription. refused_presid and pres_type
     * are sent only when non-empty.
     */
    private void loadPresDiagnosis() {
        if (TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(presId)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId))
            params.put("refused_presid", refusedPresId);
        if (!TextUtils.isEmpty(refusedPresType))
            params.put("pres_type", refusedPresType);

        // No spinner is shown for this request, but each outcome still calls hideLoading.
        request(AppCBSApi.class, "getPresDiagnosis", params, new ApiCallback<PresDiagnosisResult>() {
            @Override
            public void onRequest(Call<PresDiagnosisResult> call) {
            }

            @Override
            public void onWaiting(Call<PresDiagnosisResult> call) {
            }

            @Override
            public void onResponse(Call<PresDiagnosisResult> call, PresDiagnosisResult result) {
                hideLoading();

                if (result != null) {
                    if (result.isSuccess()) {
                        patient = result.getPresPatient();
                        result.getPresType();
                        diagnoses = result.getDiagnosis();
                        // Saved diagnoses replace the current type's list only when the response
                        // has at least one; a null or empty list leaves earlier picks in place.
                        // Entries with empty content are dropped.
                        if (diagnoses != null && !diagnoses.isEmpty()) {
                            if ("xy".equals(diagnosisType)) {
                                xyDiseases.clear();
                            }
                            if ("zy".equals(diagnosisType)) {
                                zyDiseases.clear();
                            }
                            for (PresDiagnosisResult.Diagnosis diagnosis : diagnoses) {
                                if (!TextUtils.isEmpty(diagnosis.getContent())) {
                                    if ("xy".equals(diagnosisType)) {
                                        xyDiseases.add(new SearchDiseaseResult.Disease(diagnosis.getDiagId(), diagnosis.getContent()));
                                    }
                                    if ("zy".equals(diagnosisType)) {
                                        zyDiseases.add(new SearchDiseaseResult.Disease(diagnosis.getDiagId(), diagnosis.getContent()));
                                    }
                                }
                            }
                        }

                        // Redraws with the new patient and disease list.
                        refreshViews();
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<PresDiagnosisResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<PresDiagnosisResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Chooses which disease list is read and written, and which medicines screen follows a commit.
     * It starts as "xy".
     */
    private String diagnosisType = "xy";

    /**
     * Used by both next buttons. The tracking event is sent before validation, so failed clicks
     * are counted too. A commit needs a first row tagged with a DiagnosisItemView that holds a
     * non-empty value, plus a non-empty diagnosisType. Only the first row is checked.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (diagnosisContainer == null)
                return;

            trackEvent("cf_004");

            // 检查诊断列表
            if (diagnosisContainer.getChildCount() <= 0) {
                toast(getResString(R.string.prescription_text22));
                return;
            }
            // Rows are identified through their tag; a first child without a DiagnosisItemView tag
            // counts as no diagnosis.
            Object tag = diagnosisContainer.getChildAt(0).getTag();
            if (!(tag instanceof DiagnosisItemView)) {
                toast(getResString(R.string.prescription_text22));
                return;
            }
            DiagnosisItemView div = (DiagnosisItemView)tag;
            if (TextUtils.isEmpty(div.getValue())) {
                // A blank first row is cleared before the warning is shown.
                div.clear();
                toast(getResString(R.string.prescription_text22));
                return;
            }

            // 点击提交
            // 检查诊断类型
            if (TextUtils.isEmpty(diagnosisType)) {
                toast(getResString(R.string.prescription_text76_));
                return;
            }

            commitDiagnosis();
        }
    };

    /**
     * Rebuilds every row from the active type's list and expects diagnosisContainer to be set.
     * Clearing first makes nc equal the list size. Example: 7 xy diseases give rows 1 to 5, and
     * the other two stay only in the list because of the cap in addDiagnosisItem. If diagnosisType
     * is neither "xy" nor "zy", the container is left empty.
     */
    private void syncDiagnosisItems(int idx) {
        TextView type_select_label = (TextView)findView(R.id.type_select_label);

        diagnosisContainer.removeAllViews();
        List<SearchDiseaseResult.Disease> diseases = null;
        if ("xy".equals(diagnosisType)) {
            diseases = xyDiseases;
        }
        if ("zy".equals(diagnosisType)) {
            diseases = zyDiseases;
        }

        if (diseases != null && diseases.size() > 0) {
            int nc = diseases.size() - diagnosisContainer.getChildCount();
            if (nc > 0) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    for (int i = 0; i < nc; i++) {
                        addDiagnosisItem(activity, diseases.get(i).getName());
                    }
                }
            }
        }
    }

    /**
     * With no patient, only visibility changes and the existing rows stay as they are. With a
     * patient, the loop first tops up rows from the server's diagnoses. syncDiagnosisItems then
     * clears and rebuilds them from xyDiseases or zyDiseases, so those lists decide what is
     * finally shown.
     */
    private void refreshViews() {
        // Refresh diagnosis list
        if (patient == null) {
            View infoContainer = findView(R.id.info_container);
            if (infoContainer != null)
                infoContainer.setVisibility(View.INVISIBLE);
            View nextContainer = findView(R.id.action_next_container);
            if (nextContainer != null)
                nextContainer.setVisibility(View.GONE);
        } else {
            View infoContainer = findView(R.id.info_container);
            if (infoContainer != null)
                infoContainer.setVisibility(View.VISIBLE);
            View nextContainer = findView(R.id.action_next_container);
            if (nextContainer != null)
                nextContainer.setVisibility(nextVisible ? View.VISIBLE : View.GONE);

            TextView d_name = (TextView) findView(R.id.d_name);
            if (d_name != null) {
                // The text goes through Html.fromHtml, where runs of plain spaces collapse, so
                // non-breaking space markup separates name, gender, age and child.
                d_name.setText(Html.fromHtml(String.format(Locale.CHINESE, "%s &nbsp&nbsp %s &nbsp&nbsp %s &nbsp&nbsp %s", patient.getName(), patient.getGender(), patient.getAge(), patient.getChild())));
            }
            TextView d_desc = (TextView) findView(R.id.d_desc);
            if (d_desc != null) {
                d_desc.setText(Html.fromHtml(patient.getFormatDesc()));
            }

            if (diagnoses != null && diagnoses.size() > 0) {
                int nc = diagnoses.size() - diagnosisContainer.getChildCount();
                if (nc > 0) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        for (int i = 0; i < nc; i++) {
                            addDiagnosisItem(activity, diagnoses.get(i).getContent());
                        }
                    }
                }
            }

            TextView type_select_label = (TextView)findView(R.id.type_select_label);
            // Always shows the xy caption, whatever diagnosisType holds.
            type_select_label.setText(getResources().getString(R.string.diagnosis_xy));
            syncDiagnosisItems(2);
        }
    }

    /**
     * Appends one row labelled by its position, then updates the add action and the next-index
     * label. A null container counts as full, so nothing is added. Example: with 4 rows, the new
     * row gets "5." and diagnosisLabels[4]. The count becomes 5, the add action hides, the full
     * tip appears, and type_index reads "6.".
     */
    private void addDiagnosisItem(Context context, String name) {
        LayoutInflater inflater = LayoutInflater.from(context);

        int cc = diagnosisContainer == null ? 5 : diagnosisContainer.getChildCount();
        if (cc < 5) { // 目前最多支持5条
            DiagnosisItemView di = new DiagnosisItemView(inflater, diagnosisContainer, indexLabels[cc], diagnosisLabels[cc]);
            di.setValue(name);
            diagnosisContainer.addView(di.itemView);
        }

        // Counts again after the insert so the cap check and the index label include the new row.
        cc = diagnosisContainer == null ? 5 : diagnosisContainer.getChildCount();
        if (cc >= 5) { // 目前最多支持5条
            View v = findView(R.id.di_add_action);
            if (v != null)
                v.setVisibility(View.GONE);

            v = findView(R.id.di_full_tip);
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }

        TextView type_index = (TextView)findView(R.id.type_index);
        if (type_index != null) {
            type_index.setText(indexLabels[cc]);
        }
    }

    /**
     * Picked diseases per type, each with id and display name. They outlive row rebuilds and feed
     * both the commit and syncDiagnosisItems.
     */
    private List<SearchDiseaseResult.Disease> xyDiseases = new ArrayList<>();
    private List<SearchDiseaseResult.Disease> zyDiseases = new ArrayList<>();
    private List<SearchDiseaseResult.Disease> otherDiseases = new ArrayList<>();
}
