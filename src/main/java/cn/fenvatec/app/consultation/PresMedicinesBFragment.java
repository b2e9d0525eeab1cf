/*
 * Shows the medicines already on one prescription as a list of rows and lets the user add, modify
 * or delete them, then moves on to the usage step. Order, prescription and refused-prescription
 * ids come from the fragment arguments and are passed on to every request and every screen opened
 * from here. The `medicines` list is rebuilt from the server after a short delay and again
 * whenever an add or modify screen reports back. Each row is a `MedicineItemHolder` stored in its
 * view's tag, and its modify and delete taps go through `itemListener` to the detail request or
 * the delete request.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.HerbalUsageResult;
import cn.fenvatec.app.result.PresMedicinesBResult;
import cn.fenvatec.app.result.PresMedicinesRemoveResult;
import cn.fenvatec.app.result.SearchMedicinesDetailBResult;

import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;

/**
 * 问诊单-药方B
 */
public class PresMedicinesBFragment extends BaseFragment<ActivityViewModel> {

    //订单Id
    private String orderId;
    //订单编号
    private String orderNo;
    //处方Id
    private String presId;
    //拒绝处方Id
    private String refusedPresId;

    //药方药物
    private ArrayList<PresMedicinesBResult.Medicines> medicines = new ArrayList<>();
    //药方药物容器
    private LinearLayout medicinesContainer;

    /**
     * Inflates the screen layout without attaching it; the parent attaches it.
     */
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines_b, container, false);
    }

    /**
     * Wires the toolbar, the add and next actions and the argument ids, then schedules the first
     * load of the medicine list.
     */
    @Override
    public void onContentViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        // 标题
        setToolbarTitle(R.string.prescription_title);
        setToolbarBackEnabled(true);
        // init Views
        medicinesContainer = (LinearLayout) findView(R.id.medicines);
        // Clears any rows left in the container so the list starts empty until the server answers.
        if (medicinesContainer != null) medicinesContainer.removeAllViews();
        // With an empty container, this hides the next button until at least one row exists.
        updateNextButtonVisibility();
        View full = findView(R.id.m_full_container);
        // The full-list notice starts hidden and the add action starts visible, matching an empty
        // list.
        if (full != null) full.setVisibility(View.GONE);
        View add = findView(R.id.m_add_action_container);
        if (add!= null) add.setVisibility(View.VISIBLE);
        add = findView(R.id.m_add_action);
        if (add != null) add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null container counts as already full, so the search screen opens only when
                // the container exists and holds fewer rows than the limit.
                int limit = MAX_MEDICINES;
                int count = medicinesContainer == null ? MAX_MEDICINES :
                        medicinesContainer.getChildCount();
                if (count < limit) {
                    //添加药品
                    openSearchInput();
                }
            }
        });
        View actionNext = findView(R.id.action_next);
        if (actionNext != null) actionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUsage();
            }
        });

        // 获取Bundle
        final Bundle extra = getArguments();
        // Missing keys fall back to "", but with no arguments at all the ids stay null; the later
        // `TextUtils.isEmpty` guards treat both cases alike and skip the requests.
        if (extra != null) {
            orderId = extra.getString("OrderId", "");
            orderNo = extra.getString("OrderNo", "");
            presId = extra.getString("PresId", "");
            refusedPresId = extra.getString("RefusedPresId", "");
        }

        // The list is still empty here, so this only shows the info and next containers and builds
        // no rows.
        updateMedicineViews();

        // 获取药方药物
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 300 ms later on the main looper, so the first list request starts after
                // view setup has finished.
                loadPrescriptionMedicines();
            }
        }, 300);
    }

    /**
     * Shared limit for the add click, `addMedicineView` and `updateContainerVisibility`; at
     * `Integer.MAX_VALUE` a real container never reaches it.
     */
    private static final int MAX_MEDICINES = Integer.MAX_VALUE;

    /**
     * Both the add screen and the modify screen lead to a fresh list load, so the rows reflect the
     * server state. A completed commit closes this screen.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        if (TextUtils.equals("PresMedicinesAdd", requestKey)) {
            // 重新获取药方药物列表
            reloadMedicines();
        } else if (TextUtils.equals("PresMedicinesModify", requestKey)) {
            // 重新获取药方药物列表
            reloadMedicines();
        } else if (TextUtils.equals("PresCommitCompleted", requestKey)) {
            // 关闭
            finish();
        }
    }

    /**
     * Opens the medicine search screen with the same four ids. The result comes back through
     * `onFragmentResult` under the key "PresMedicinesAdd".
     */
    private void openSearchInput() {
        final Bundle bundle = new Bundle();
        bundle.putString("OrderId", orderId);
        bundle.putString("OrderNo", orderNo);
        bundle.putString("PresId", presId);
        bundle.putString("RefusedPresId", refusedPresId);
        startFragment(PresMedicinesSearchInputBFragment.class, PresMedicinesSearchInputActivity.class, bundle);
    }

    /**
     * Asks the server for the usage data of the whole prescription and, on success, opens the next
     * usage screen with it.
     */
    private void requestUsage() {
        // No request is sent without a prescription id, so the next button does nothing until the
        // arguments supply one.
        if (TextUtils.isEmpty(presId)) return;

        final Map<String, String> params = new HashMap<>();
        params.put("pres_id", presId);
        // The refused-prescription id is sent only when present, so the server sees no empty
        // `refused_presid` key.
        if (!TextUtils.isEmpty(refusedPresId)) params.put("refused_presid", refusedPresId);
        request(AppCBSApi.class, "getHerbalUsageB", params, new ApiCallback<HerbalUsageResult>() {
            @Override
            public void onRequest(@NonNull Call<HerbalUsageResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(@NonNull Call<HerbalUsageResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(@NonNull Call<HerbalUsageResult> call, @Nullable HerbalUsageResult result) {
                hideLoading();
                if (null != result) {
                    // The usage info and the medicine, usage, unit and frequency lists from the
                    // response go unchanged into the next screen's arguments.
                    if (result.isSuccess()) {
                        HerbalUsageResult.UsageInfo usageInfo = result.getUsageInfo();
                        ArrayList<PresMedicinesBResult.Medicines> medicines = result.getMedicines();
                        ArrayList<HerbalUsageResult.IdName> medicinesUsage = result.getMedicinesUsage();
                        ArrayList<HerbalUsageResult.IdName> medicinesUnits = result.getMedicinesUnits();
                        ArrayList<HerbalUsageResult.IdName> frequency = result.getFrequency();
                        PresMedicinesUsageCFragment fragment = new PresMedicinesUsageCFragment();
                        final Bundle bundle = new Bundle();
                        bundle.putString("OrderId", orderId);
                        bundle.putString("OrderNo", orderNo);
                        bundle.putString("PresId", presId);
                        bundle.putString("RefusedPresId", refusedPresId);
                        bundle.putParcelable("UsageInfo", usageInfo);
                        bundle.putParcelableArrayList("Medicines", medicines);
                        bundle.putParcelableArrayList("MedicinesUsage", medicinesUsage);
                        bundle.putParcelableArrayList("MedicinesUnits", medicinesUnits);
                        bundle.putParcelableArrayList("Frequency", frequency);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    } else {
                        // A server message is shown in a confirm dialog whose button and dismiss
                        // handlers do nothing. A failed result with no message falls back to the
                        // generic network-error toast.
                        String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            showConfirmDialog(msg, getResString(R.string.prescription_text69), new Runnable() {
                                @Override
                                public void run() {
                                    // do nothing
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // do nothing
                                }
                            });
                        } else {
                            toast(getResString(R.string.error_network_error_tip));
                        }
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            // A transport failure and a missing network get different toasts; both clear the
            // loading indicator first.
            @Override
            public void onFailure(@NonNull Call<HerbalUsageResult> call, @Nullable Throwable error) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(@NonNull Call<HerbalUsageResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Single entry point for refreshing the list after another screen changes it.
     */
    private void reloadMedicines() {
        // 重新获取药方药物列表
        loadPrescriptionMedicines();
    }

    /**
     * Rebuilds every row from `medicines`. It removes all row views, adds one new row per medicine
     * and binds each row to the medicine at the same index.
     */
    private void updateMedicineViews() {
        // A null list hides the info block and the next-action container and builds no rows.
        if (null == medicines) {
            View info = findView(R.id.info_container);
            if (info != null) info.setVisibility(View.INVISIBLE);
            View action = findView(R.id.action_next_container);
            if (action != null) action.setVisibility(View.GONE);
            return;
        } else {
            View info = findView(R.id.info_container);
            if (info != null) info.setVisibility(View.VISIBLE);
            View action = findView(R.id.action_next_container);
            if (action != null) action.setVisibility(View.VISIBLE);
        }

        // After this clear the child count is 0, so `diff` below equals the list size. For
        // example, three medicines give a diff of 3, three new rows and bindings at indexes 0, 1
        // and 2.
        if (medicinesContainer != null) medicinesContainer.removeAllViews();
        if (null != medicines && medicines.size() > 0 && null != medicinesContainer) {
            int oldSize = medicines.size();
            int pharmacySize = medicinesContainer.getChildCount();

            int diff = oldSize - pharmacySize;
            // An empty list adds nothing, leaving the container empty and the next button hidden.
            if (diff > 0) {
                // 添加
                final FragmentActivity activity = getActivity();
                // Without an attached activity no rows are inflated, and the bind loop below then
                // runs zero times because the container has no children.
                if (activity != null) {
                    int i;
                    for (i=0; i<diff; i++) {
                        addMedicineView(activity);
                    }
                }
            }

            int i = 0;
            // Stops at whichever is shorter, the list or the container, so an index is never read
            // past either end.
            while (i < medicines.size() && i < medicinesContainer.getChildCount()) {
                View view = medicinesContainer.getChildAt(i);
                if (view != null) {
                    Object tag = view.getTag();
                    // Only views whose tag is a holder are bound, which relies on the holder
                    // constructor tagging its own item view.
                    if (tag instanceof MedicineItemHolder) {
                        ((MedicineItemHolder)tag).bind(medicines.get(i));
                    }
                }
                i++;
            }
        }

        // Runs after the rows are rebuilt so the next button matches the final child count.
        updateNextButtonVisibility();
    }

    /**
     * The next button is visible only while the container holds at least one row.
     */
    private void updateNextButtonVisibility() {
        View action = findView(R.id.action_next);
        if (action != null)
            action.setVisibility(medicinesContainer != null && medicinesContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between the add action and the full-list notice. Reaching the limit, or having no
     * container at all, shows the notice and hides the add action.
     */
    private void updateContainerVisibility() {
        View v = findView(R.id.m_full_container);
        View add = findView(R.id.m_add_action_container);

        int limit = MAX_MEDICINES;
        int count = medicinesContainer == null ? MAX_MEDICINES :
                medicinesContainer.getChildCount();
        if (count >= limit) {
            if (add != null) add.setVisibility(View.GONE);
            if (v != null) v.setVisibility(View.VISIBLE);
        } else {
            if (add != null) add.setVisibility(View.VISIBLE);
            if (v != null) v.setVisibility(View.GONE);
        }
    }

    /**
     * Owns one inflated row, the medicine last bound to it and the listener its buttons report to.
     * The listener receives the holder itself, so it can read `medicine` and `itemView`.
     */
    private static class MedicineItemHolder implements View.OnClickListener {
        View itemView;
        PresMedicinesBResult.Medicines medicine;
        MedicineItemListener listener;

        MedicineItemHolder(LayoutInflater inflater, ViewGroup container, MedicineItemListener listener) {
            this.listener = listener;
            // Inflates against the container for layout params but does not attach;
            // `addMedicineView` adds the view afterwards.
            this.itemView = inflater.inflate(R.layout.view_pres_medicines_item, container, false);
            if (this.itemView != null) {
                // Tagging the view with its holder is how `updateMedicineViews` finds the holder
                // again when it binds rows by index.
                this.itemView.setTag(this);
                View mv = this.itemView.findViewById(R.id.m_modify);
                if (mv != null) mv.setOnClickListener(this);
                View md = this.itemView.findViewById(R.id.m_delete);
                if (md != null) md.setOnClickListener(this);
            }
        }

        /**
         * A null medicine leaves both the stored medicine and the shown text unchanged, so the row
         * keeps its previous content.
         */
        void bind(PresMedicinesBResult.Medicines medicine) {
            if (this.itemView != null && medicine != null) {
                this.medicine = medicine;

                TextView name = this.itemView.findViewById(R.id.m_name);
                if (name != null) name.setText(medicine.getHerbal_name());

                TextView norms = this.itemView.findViewById(R.id.m_norms);
                // The spec field is always hidden in this row layout.
                if (norms != null) norms.setVisibility(View.GONE);

                // 用法用量
                TextView desc = this.itemView.findViewById(R.id.m_desc);
                // Dosage text is formatted from the use value and its unit through one string
                // resource.
                if (desc != null) desc.setText(desc.getContext().getString(R.string.prescription_text51_,
                                medicine.getUse_medicine_value(), medicine.getUse_medicine_units()));

                // 备注
                TextView sum = this.itemView.findViewById(R.id.m_sum);
                if (sum != null) {
                    // The remarks line appears only when remarks are non-empty, so rows without
                    // remarks take no extra space.
                    if (TextUtils.isEmpty(medicine.getRemarks())) {
                        sum.setVisibility(View.GONE);
                    } else {
                        sum.setVisibility(View.VISIBLE);
                        sum.setText(sum.getContext().getString(R.string.prescription_text_51, medicine.getRemarks()));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // One click handler serves both buttons and tells them apart by view id; other ids are
            // ignored.
            if (v.getId() == R.id.m_modify) {
                // 修改
                if (listener != null) listener.onModify(this);
            } else if (v.getId() == R.id.m_delete) {
                // 删除
                if (listener != null) listener.onDelete(this);
            }
        }
    }

    /**
     * Callbacks from a row's buttons to the fragment, each passing the holder that was tapped.
     */
    private interface MedicineItemListener {
        void onModify(MedicineItemHolder holder);
        void onDelete(MedicineItemHolder holder);
    }

    /**
     * Appends one unbound row to the container while it is below the limit, then refreshes the
     * add, full and next visibility from the new child count.
     */
    private void addMedicineView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Limit
        int limit = MAX_MEDICINES;
        int count = medicinesContainer == null ? MAX_MEDICINES :
                medicinesContainer.getChildCount();
        if (count < limit) {
            // With a null container nothing is added, but both visibility updates below still run.
            if (medicinesContainer != null) {
                // 添加药品
                MedicineItemHolder holder = new MedicineItemHolder(inflater, medicinesContainer, itemListener);
                medicinesContainer.addView(holder.itemView);
            }
        }

        updateContainerVisibility();
        updateNextButtonVisibility();
    }

    /**
     * Handles row taps for every holder; it is assigned at construction, so it exists before any
     * row is created.
     */
    private final MedicineItemListener itemListener = new MedicineItemListener() {
        @Override
        public void onModify(MedicineItemHolder holder) {
            if (holder != null) {
                onMedicineModify(holder.medicine);
            }
        }

        @Override
        public void onDelete(final MedicineItemHolder holder) {
            // The name is read from the holder's bound medicine. A missing holder, missing
            // medicine or empty name leaves it "", and then no dialog appears.
            String name = "";
            if (null != holder) {
                PresMedicinesBResult.Medicines medicines = holder.medicine;
                if (null != medicines) {
                    name = medicines.getHerbal_name();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                // The confirm dialog names the medicine. Only its confirm action deletes; the
                // cancel and dismiss handlers do nothing.
                showConfirmDialog(formatResString(R.string.prescription_text19, name), getResString(R.string.prescription_text21),
                        getResString(R.string.prescription_text20), new Runnable() {
                            @Override
                            public void run() {
                                // delete medicine
                                if (null != holder) {
                                    // The holder is passed along with its medicine so that, on
                                    // success, the delete can remove that exact row view.
                                    deleteMedicine(holder, holder.medicine);
                                }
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
            }
        }
    };

    /**
     * A row with no bound medicine does nothing on modify.
     */
    private void onMedicineModify(PresMedicinesBResult.Medicines medicines) {
        if (null != medicines) {
            loadMedicineDetail(medicines);
        }
    }

    /**
     * Loads the full detail of one prescription medicine by id and opens the usage editor in
     * modify mode with it.
     */
    private void loadMedicineDetail(final PresMedicinesBResult.Medicines medicine) {
        if (null == medicine) return;

        final Map<String, String> params = new HashMap<>();
        params.put("id", medicine.getId());
        request(AppCBSApi.class, "getPresMedicinesDetailB", params, new ApiCallback<SearchMedicinesDetailBResult>() {
            @Override
            public void onRequest(@NonNull Call<SearchMedicinesDetailBResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(@NonNull Call<SearchMedicinesDetailBResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(@NonNull Call<SearchMedicinesDetailBResult> call, @Nullable SearchMedicinesDetailBResult result) {
                hideLoading();
                if (null != result) {
                    if (result.isSuccess()) {
                        SearchMedicinesDetailBResult.MedicinesDetail medicinesDetail = result.getMedicinesDetail();
                        if (null != medicinesDetail) {
                            // The detail's `updateUseRate` is called before the detail goes into
                            // the bundle.
                            medicinesDetail.updateUseRate();

                            final Bundle bundle = new Bundle();
                            bundle.putString("OrderId", orderId);
                            bundle.putString("OrderNo", orderNo);
                            bundle.putString("PresId", presId);
                            bundle.putString("RefusedPresId", refusedPresId);
                            // The editor receives both the server detail and the row's own
                            // medicine object, together with its generic name and the four ids.
                            bundle.putString("MedicinesGenericName", medicine.getMedicineGenericName());
                            bundle.putParcelable("MedicinesDetail", medicinesDetail);
                            bundle.putParcelable("Medicines", medicine);
                            // This flag marks the editor as editing an existing medicine. Its
                            // result returns through `onFragmentResult` under
                            // "PresMedicinesModify".
                            bundle.putBoolean("Modify", true);
                            // 药方药物 用法用量
                            PresMedicinesUsageBFragment fragment = new PresMedicinesUsageBFragment();
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                        }
                    } else {
                        // A failed result shows the server message as a toast, with no fallback
                        // text.
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(@NonNull Call<SearchMedicinesDetailBResult> call, @Nullable Throwable error) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(@NonNull Call<SearchMedicinesDetailBResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }
    /**
     * Fetches the medicine list for this order and prescription and redraws the rows; both ids
     * must be non-empty or nothing is requested.
     */
    private void loadPrescriptionMedicines() {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(presId)) return;

        final Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) params.put("refused_presid", refusedPresId);
        request(AppCBSApi.class, "getPresMedicinesB", params, new ApiCallback<PresMedicinesBResult>() {
            // Unlike the other requests, this load shows no loading indicator, so the delayed
            // first load and reloads happen in the background.
            @Override
            public void onRequest(@NonNull Call<PresMedicinesBResult> call) {
                // do nothing
            }

            @Override
            public void onWaiting(@NonNull Call<PresMedicinesBResult> call) {
                // do nothing
            }

            @Override
            public void onResponse(@NonNull Call<PresMedicinesBResult> call, @Nullable PresMedicinesBResult result) {
                hideLoading();
                if (null != result) {
                    if (result.isSuccess()) {
                        List<PresMedicinesBResult.Medicines> items = result.getMedicines();
                        // A null item list keeps the current medicines, but the rows are still
                        // redrawn from them.
                        if (items != null) {
                            medicines.clear();
                            medicines.addAll(items);
                        }
                        updateMedicineViews();
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(@NonNull Call<PresMedicinesBResult> call, @Nullable Throwable error) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(@NonNull Call<PresMedicinesBResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Deletes one medicine on the server. On success it removes only that row and that list entry
     * instead of reloading the whole list.
     */
    private void deleteMedicine(final MedicineItemHolder holder, final PresMedicinesBResult.Medicines medicines) {
        // The order id, prescription id and medicine are required; without any of them the request
        // is skipped silently.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(presId) || medicines == null) return;

        final Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("id", medicines.getId());
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) params.put("refused_presid", refusedPresId);
        // `drug_id` is sent only when the medicine has one.
        if (!TextUtils.isEmpty(medicines.getDrugId())) params.put("drug_id", medicines.getDrugId());
        request(AppCBSApi.class, "removePresMedicinesB", params, new ApiCallback<PresMedicinesRemoveResult>() {
            @Override
            public void onRequest(@NonNull Call<PresMedicinesRemoveResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(@NonNull Call<PresMedicinesRemoveResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(@NonNull Call<PresMedicinesRemoveResult> call, @Nullable PresMedicinesRemoveResult result) {
                hideLoading();
                if (null != result) {
                    if (result.isSuccess()) {
                        // The view is removed first, then the matching entry from the list.
                        // Without a container or holder the server delete still stands but neither
                        // is touched.
                        if (medicinesContainer != null && holder != null) {
                            medicinesContainer.removeView(holder.itemView);
                            // The parameter `medicines` shadows the field, so the fragment's list
                            // is named through `PresMedicinesBFragment.this`; `remove(Object)`
                            // drops the first entry equal to this medicine.
                            PresMedicinesBFragment.this.medicines.remove(medicines);
                            // The add, full and next visibility is recomputed from the smaller
                            // child count, so removing the last row hides the next button.
                            updateContainerVisibility();
                            updateNextButtonVisibility();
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
            public void onFailure(@NonNull Call<PresMedicinesRemoveResult> call, @Nullable Throwable error) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(@NonNull Call<PresMedicinesRemoveResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }
}
