/*
 * Shows a paged list of prescriptions fetched with the "sendPrescriptionList" request, supporting
 * pull-to-refresh and load-more. A refresh resets pageIndex to 1 and replaces the prescriptions
 * list. Load-more requests the next page and appends it. PrescriptionHolder fills each row and
 * stores the row's detail URL on its action view, so a tap opens that page through the owning
 * fragment. A "PresCommitCompleted" fragment result starts a new refresh.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresListResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;

public class PresListFragment extends BaseSimpleFragment<
        ActivityViewModel,
        PresListResult,
        PresListResult> {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.prescription_title1);
        setToolbarBackEnabled(true);
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        setItemDividerEnabled(false);
        setAutoRefresh(true);
    }

    @Override
    public Call<PresListResult> createLoadMoreCall() {
        // The call asks for the page after the counter, so after a refresh (page 1) the first
        // load-more asks for page 2. The counter advances only once that page loads successfully,
        // so a failed load-more asks for the same page on the next attempt.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex + 1));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "sendPrescriptionList", params, false);
    }

    @Override
    public Call<PresListResult> createRefreshCall() {
        // The counter is reset when the call is built, not when it succeeds. For example, after
        // pages 1 to 3 have loaded, pageIndex is 3; starting a refresh sets it to 1 even if that
        // refresh fails, so the next load-more asks for page 2.
        pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "sendPrescriptionList", params, false);
    }

    @Override
    public void onLoadMoreSuccess(Call<PresListResult> call, PresListResult result) {
        // A null or unsuccessful result leaves the counter, the list and the screen unchanged.
        if (result != null && result.isSuccess()) {
            // The counter advances even when the page holds no rows. From pageIndex 2, an empty
            // successful page makes it 3, so the next load-more asks for page 4.
            pageIndex++;
            List<PresListResult.Prescription> pss = result.getPrescriptions();
            if (pss != null && pss.size() > 0) {
                prescriptions.addAll(pss);
            }
            notifyDataChanged();
        }
    }

    @Override
    public void onRefreshSuccess(Call<PresListResult> call, PresListResult result) {
        if (result != null && result.isSuccess()) {
            // The list is cleared only after a successful response, so a failed refresh keeps the
            // old rows. A successful but empty page leaves the list empty.
            prescriptions.clear();
            List<PresListResult.Prescription> pss = result.getPrescriptions();
            if (pss != null && pss.size() > 0) {
                prescriptions.addAll(pss);
            }
            notifyDataChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so every change to prescriptions must be
        // followed by notifyDataChanged.
        return prescriptions.size();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_pres_list_item, parent, false);
        // The fragment is passed in so that tapping the row's action view can launch the web page
        // from it.
        return new PrescriptionHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof PrescriptionHolder) {
            ((PrescriptionHolder) holder).bind(prescriptions.get(position));
        }
    }

    @Override
    public void onFragmentResult(String s, Bundle bundle) {
        // After a prescription is committed, the list reloads from page 1.
        if ("PresCommitCompleted".equals(s)) {
            startRefresh();
        }
    }

    /**
     * Holds the last page loaded: a refresh sets it to 1, and each successful load-more adds 1. It
     * is 0 until the first refresh.
     */
    public int pageIndex;
    /**
     * Shared by the refresh and load-more handlers and by binding; positions index straight into
     * it.
     */
    public List<PresListResult.Prescription> prescriptions = new ArrayList<>();

    public static class PrescriptionHolder extends BaseSimpleFragment.SimpleViewHolder {
        /**
         * A soft reference can be cleared under memory pressure; in that case the tap does
         * nothing.
         */
        public SoftReference<BaseFragment> fragmentRef;

        public TextView nameView;
        public TextView ageView;
        public TextView stateView;
        public TextView diagnosisView;
        public TextView medicinesView;
        public TextView dateView;
        public View actionView;

        public PrescriptionHolder(BaseFragment fragment, View view) {
            super(view);
            fragmentRef = new SoftReference<>(fragment);
            nameView = view.findViewById(R.id.name);
            ageView = view.findViewById(R.id.age);
            stateView = view.findViewById(R.id.state);
            diagnosisView = view.findViewById(R.id.diagnosis);
            medicinesView = view.findViewById(R.id.medicines);
            dateView = view.findViewById(R.id.date);
            // Any of these views may be missing from the layout, so each is null-checked before
            // use.
            actionView = view.findViewById(R.id.action);

            // the action view's tag holds the prescription's detail page URL
            if (actionView != null)
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag();
                        // A missing or non-string tag, such as a null detail URL, makes the tap do
                        // nothing.
                        if (tag instanceof String) {
                            String url = (String) tag;
                            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                            if (fragment != null) {
                                SimpleWebFragment.launchWebPageFrom(fragment, url);
                            }
                        }
                    }
                });
        }

        public void bind(PresListResult.Prescription prescription) {
            if (prescription != null) {
                if (nameView != null) nameView.setText(prescription.getName());
                // Gender and age share one view, separated by two spaces.
                if (ageView != null) ageView.setText(String.format(Locale.CHINESE,
                        "%s  %s", prescription.getGender(), prescription.getAge()));
                if (stateView != null) stateView.setText(prescription.getStatus());
                if (dateView != null) dateView.setText(prescription.getGenerateTime());
                // The label is drawn grey through an HTML font tag. The diagnosis text is appended
                // unescaped, so any markup in it is also rendered.
                if (diagnosisView != null) diagnosisView.setText(Html.fromHtml("<font color='#666666'>诊断：</font>" + prescription.getZhenduan()));
                if (medicinesView != null) {
                    PresListResult.Medicines medicines = prescription.getYaopin();
                    // With no medicine object the row is hidden rather than left showing a
                    // recycled row's text.
                    if (medicines != null) {
                        medicinesView.setVisibility(View.VISIBLE);
                        medicinesView.setText(Html.fromHtml("<font color='#666666'>药品：</font>"
                                + String.format(Locale.CHINESE, "%s  %s", medicines.getName(), medicines.getMedicinePackageSpec())));
                    } else {
                        medicinesView.setVisibility(View.GONE);
                    }
                }
                if (actionView != null) {
                    // The tag is reset on every bind because holders are reused, which replaces
                    // the previous row's URL.
                    actionView.setTag(prescription.getDetailUrl());
                }
            }
        }
    }
}
