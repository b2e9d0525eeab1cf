/*
 * Shows the medicines on one prescription as up to five rows and lets the user add, edit or delete
 * them, then move on to signing. After the view is set up, the order and prescription ids are read
 * from the arguments and the list is fetched 300 ms later; refreshMedicineList then rebuilds the
 * rows, and each row is a MedicineItem that reports taps through the shared itemListener. Edit
 * loads the medicine's detail and opens PresMedicinesUsageFragment, delete asks for confirmation
 * and then calls the remove API, and the next action validates the prescription before starting
 * PresSignFragment. Results named PresMedicinesAdd or PresMedicinesModify refetch the whole list,
 * and PresCommitCompleted closes the screen.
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

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresCheckResult;
import cn.fenvatec.app.result.PresMedicinesRemoveResult;
import cn.fenvatec.app.result.PresMedicinesResult;
import cn.fenvatec.app.result.SearchMedicinesDetailResult;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.dalritec.core.base.BaseFragment;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.ActivityViewModel;

public class PresMedicinesFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Holds one child view per MedicineItem. When it is null, the add checks treat the list as
     * full (5) and the next check treats it as empty (0).
     */
    public LinearLayout container;
    /**
     * Read from the fragment arguments. Every server call here returns early unless orderId and
     * presId are non-empty; refusedPresId is optional and is only sent as refused_presid when set.
     */
    public String orderId, orderNo, presId, refusedPresId;
    /**
     * Stays null until the first successful fetch, and while null the list area is kept hidden. A
     * successful delete also removes the matching entry from this list.
     */
    public List<PresMedicinesResult.Medicines> medicines;
    /**
     * One listener instance is shared by every row, so it finds the affected medicine through the
     * MedicineItem passed in.
     */
    public MedicineItemListener itemListener = new MedicineItemListener() {
        @Override public void onModify(MedicineItem item) {
            if (item != null) {
                showMedicineDetail(item.medicine);
                trackEvent("cf_009");
            }
        }
        // The confirmation dialog only appears when the row's medicine has a non-empty name, so an
        // unbound row cannot be deleted. The tracking event still fires either way. Only the
        // confirm action deletes; the other action and dismissing do nothing.
        @Override public void onDelete(final MedicineItem item) {
            String name = "";
            if (item != null && item.medicine != null) name = item.medicine.getMedicineName();
            if (!TextUtils.isEmpty(name)) {
                final String finalName = name;
                showConfirmDialog(
                        formatResString(R.string.prescription_text19, finalName),
                        getResString(R.string.prescription_text21),
                        getResString(R.string.prescription_text20),
                        new Runnable() {
                            @Override public void run() {
                                if (item != null) deleteMedicine(item, item.medicine);
                            }
                        },
                        new Runnable() {
                            @Override public void run() {

                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {

                            }
                        });
            }
            trackEvent("cf_010");
        }
    };

    public PresMedicinesFragment() {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines, container, false);
    }

    /**
     * Add and modify both refetch the full list from the server rather than patching rows in
     * place.
     */
    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        if ("PresMedicinesAdd".equals(requestKey)) {
            reloadMedicines();
        } else if ("PresMedicinesModify".equals(requestKey)) {
            reloadMedicines();
        } else if ("PresCommitCompleted".equals(requestKey)) {
            finish();
        }
    }

    /**
     * Adds one unbound row, or nothing once there are 5 rows or the container is missing, and
     * refreshes both buttons either way. The row gets its data later from refreshMedicineList.
     */
    public final void addMedicineItem(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int childCount = container == null ? 5 : container.getChildCount();
        if (childCount < 5) {
            MedicineItem item = new MedicineItem(inflater, container, itemListener);
            container.addView(item.itemView);
        }
        updateAddButtonState();
        updateNextButtonState();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.prescription_title);
        setToolbarBackEnabled(true);
        // Any rows left from an earlier view are cleared, so the next button starts hidden.
        container = (LinearLayout) findView(R.id.medicines);
        if (container != null)
            container.removeAllViews();

        updateNextButtonState();

        // Starts in the "can add" state; updateAddButtonState swaps these two views once 5 rows
        // exist.
        View full = findView(R.id.m_full_container);
        if (full != null) full.setVisibility(View.GONE);
        View add = findView(R.id.m_add_action_container);
        if (add != null) add.setVisibility(View.VISIBLE);

        View addBtn = findView(R.id.m_add_action);
        if (addBtn != null) {
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Search only opens below the 5-row cap, but both tracking events are sent
                    // even when the list is full.
                    int childCount = container == null ? 5 : container.getChildCount();
                    if (childCount < 5) openSearchInput();
                    trackEvent("cf_005");
                    trackEvent("cf_011");
                }
            });
        }

        View actionNext = findView(R.id.action_next);
        if (actionNext != null) {
            actionNext.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    checkPrescription();
                    trackEvent("cf_012");
                }
            });
        }

        // Without arguments the ids stay null, so fetchMedicines and checkPrescription return
        // without a request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("OrderId", "");
            orderNo = bundle.getString("OrderNo", "");
            presId = bundle.getString("PresId", "");
            refusedPresId = bundle.getString("RefusedPresId", "");
        }

        // medicines is still null here, so this call hides the list and the action area until data
        // arrives.
        refreshMedicineList();

        // 延迟查询medicines数据
        Handler handler = new Handler(Looper.getMainLooper());
        // The fetch runs on the main thread 300 ms later, after the ids above have been set.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                fetchMedicines();
            }
        }, 300);
    }

    /**
     * Swaps the add action for the "full" indicator at 5 rows. For example, 4 rows show add, and 5
     * rows show full.
     */
    public final void updateAddButtonState() {
        View full = findView(R.id.m_full_container);
        View add = findView(R.id.m_add_action_container);
        int childCount = container == null ? 5 : container.getChildCount();
        if (childCount >= 5) {
            if (add != null) add.setVisibility(View.GONE);
            if (full != null) full.setVisibility(View.VISIBLE);
        } else {
            if (add != null) add.setVisibility(View.VISIBLE);
            if (full != null) full.setVisibility(View.GONE);
        }
    }

    /**
     * The next button is shown only when at least one row exists. A missing container counts as
     * zero rows.
     */
    public final void updateNextButtonState() {
        View actionNext = findView(R.id.action_next);
        if (actionNext != null) {
            int childCount = container == null ? 0 : container.getChildCount();
            boolean visible = (childCount > 0);
            actionNext.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void showMedicineDetail(PresMedicinesResult.Medicines medicines) {
        if (medicines != null) {
            fetchMedicineDetail(medicines);
        }
    }

    /**
     * Asks the server to validate the prescription. On success it starts PresSignFragment with the
     * same four ids. On failure it shows the server message in a one-button dialog, or a generic
     * toast when the message is empty.
     */
    public final void checkPrescription() {
        if (TextUtils.isEmpty(orderId))
            return;
        if (TextUtils.isEmpty(presId))
            return;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order_id", orderId);
        paramsMap.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            paramsMap.put("refused_presid", refusedPresId);
        }
        request(AppCBSApi.class, "checkPres", paramsMap, new ApiCallback<PresCheckResult>() {
            @Override public void onRequest(Call<PresCheckResult> call) {
                showLoading();
            }

            @Override public void onResponse(Call<PresCheckResult> call, PresCheckResult r) {
                hideLoading();
                if (r != null) {
                    if (r.isSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("OrderId", orderId);
                        bundle.putString("OrderNo", orderNo);
                        bundle.putString("PresId", presId);
                        bundle.putString("RefusedPresId", refusedPresId);
                        startFragment(PresSignFragment.class, bundle);
                    } else {
                        String msg = r.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            showConfirmDialog(msg,
                                    getResString(R.string.prescription_text69),
                                    new Runnable() {
                                        @Override public void run() {

                                        }
                                    },
                                    new DialogInterface.OnDismissListener() {
                                        @Override public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                        } else {
                            toast(getResString(R.string.prescription_text70));
                        }
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override public void onFailure(Call<PresCheckResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            // A missing connection gets its own message, separate from the generic network error
            // used for failures and null responses.
            @Override public void onNoNetwork(Call<PresCheckResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override public void onWaiting(Call<PresCheckResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Fetches the detail by the medicine's id. On success it opens the usage screen in modify
     * mode, passing the ids, the generic name and both parcelables. If the detail comes back null,
     * the loading indicator is hidden and nothing else happens.
     */
    public final void fetchMedicineDetail(final PresMedicinesResult.Medicines medicines) {
        if (medicines == null)
            return;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", medicines.getId());
        request(AppCBSApi.class, "getPresMedicinesDetail", paramsMap, new ApiCallback<SearchMedicinesDetailResult>() {
            @Override
            public void onRequest(Call<SearchMedicinesDetailResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<SearchMedicinesDetailResult> call, SearchMedicinesDetailResult r) {
                hideLoading();
                if (r != null) {
                    if (r.isSuccess()) {
                        SearchMedicinesDetailResult.MedicinesDetail medicinesDetail = r.getMedicinesDetail();
                        if (medicinesDetail != null) {
                            // Runs before the detail is put into the bundle, so the usage screen
                            // receives the updated object.
                            medicinesDetail.updateUseRate();
                            Bundle bundle = new Bundle();
                            bundle.putString("OrderId", orderId);
                            bundle.putString("OrderNo", orderNo);
                            bundle.putString("PresId", presId);
                            bundle.putString("RefusedPresId", refusedPresId);
                            bundle.putString("MedicinesGenericName", medicines.getMedicineGenericName());
                            bundle.putParcelable("MedicinesDetail", medicinesDetail);
                            bundle.putParcelable("Medicines", medicines);
                            bundle.putBoolean("Modify", true);
                            PresMedicinesUsageFragment fragment = new PresMedicinesUsageFragment();
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                        }
                    } else {
                        // A failed result shows only the server's own message here, with no
                        // fallback text.
                        toast(r.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<SearchMedicinesDetailResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<SearchMedicinesDetailResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onWaiting(Call<SearchMedicinesDetailResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Loads the prescription's medicines and rebuilds the rows. Unlike the other requests,
     * onRequest and onWaiting do not show the loading indicator, though the responses still call
     * hideLoading.
     */
    public final void fetchMedicines() {
        if (TextUtils.isEmpty(orderId))
            return;
        if (TextUtils.isEmpty(presId))
            return;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order_id", orderId);
        paramsMap.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            paramsMap.put("refused_presid", refusedPresId);
        }
        request(AppCBSApi.class, "getPresMedicines", paramsMap, new ApiCallback<PresMedicinesResult>() {
            @Override public void onRequest(Call<PresMedicinesResult> call) {

            }

            @Override public void onResponse(Call<PresMedicinesResult> call, PresMedicinesResult r) {
                hideLoading();
                if (r != null) {
                    if (r.isSuccess()) {
                        // The whole list is replaced. If the server returns null,
                        // refreshMedicineList hides the list area again.
                        medicines = r.getMedicines();
                        refreshMedicineList();
                    } else {
                        toast(r.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override public void onFailure(Call<PresMedicinesResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override public void onNoNetwork(Call<PresMedicinesResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override public void onWaiting(Call<PresMedicinesResult> call) {

            }
        });
    }

    /**
     * Removes one medicine on the server. drug_id is only sent when present. The local row and
     * list entry are removed only after the server reports success, without a refetch.
     */
    public final void deleteMedicine(final MedicineItem item, final PresMedicinesResult.Medicines medicines) {
        if (TextUtils.isEmpty(orderId)) return;
        if (TextUtils.isEmpty(presId)) return;
        if (medicines == null) return;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order_id", orderId);
        paramsMap.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            paramsMap.put("refused_presid", refusedPresId);
        }
        if (!TextUtils.isEmpty(medicines.getDrugId())) {
            paramsMap.put("drug_id", medicines.getDrugId());
        }
        request(AppCBSApi.class, "removePresMedicines", paramsMap, new ApiCallback<PresMedicinesRemoveResult>() {
            @Override public void onRequest(Call<PresMedicinesRemoveResult> call) {
                showLoading();
            }

            @Override public void onResponse(Call<PresMedicinesRemoveResult> call, PresMedicinesRemoveResult r) {
                hideLoading();
                if (r != null) {
                    if (r.isSuccess()) {
                        // If the container or item is null, the server delete has still succeeded
                        // but the screen keeps the row.
                        if (container != null && item != null) {
                            container.removeView(item.itemView);
                            // Qualified with the outer class because the parameter named medicines
                            // shadows the field. The entry is removed by equality with the bound
                            // object.
                            PresMedicinesFragment.this.medicines.remove(medicines);
                            updateAddButtonState();
                            updateNextButtonState();
                        }
                    } else {
                        toast(r.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override public void onFailure(Call<PresMedicinesRemoveResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override public void onNoNetwork(Call<PresMedicinesRemoveResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override public void onWaiting(Call<PresMedicinesRemoveResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Opens the search-input fragment inside PresMedicinesSearchInputActivity, passing the same
     * four ids the other screens receive.
     */
    public final void openSearchInput() {
        Bundle bundle = new Bundle();
        bundle.putString("OrderId", orderId);
        bundle.putString("OrderNo", orderNo);
        bundle.putString("PresId", presId);
        bundle.putString("RefusedPresId", refusedPresId);
        startFragment(PresMedicinesSearchInputFragment.class,
                PresMedicinesSearchInputActivity.class, bundle);
    }

    public final void reloadMedicines() {
        fetchMedicines();
    }

    /**
     * Null medicines hides the list area and the action area. Otherwise it shows both, drops every
     * row and recreates and rebinds rows in list order.
     */
    public final void refreshMedicineList() {
        if (medicines == null) {
            View listContainer = findView(R.id.info_container);
            if (listContainer != null) {
                listContainer.setVisibility(View.INVISIBLE);
            }
            View actionLayer = findView(R.id.action_next_container);
            if (actionLayer != null) {
                actionLayer.setVisibility(View.GONE);
            }
        } else {
            View listContainer = findView(R.id.info_container);
            if (listContainer != null) {
                listContainer.setVisibility(View.VISIBLE);
            }
            View actionLayer = findView(R.id.action_next_container);
            if (actionLayer != null) {
                actionLayer.setVisibility(View.VISIBLE);
            }
            if (container != null)
                container.removeAllViews();
            if (medicines != null && medicines.size() > 0 && container != null) {
                // The container was just cleared, so addRow equals the list size. addMedicineItem
                // stops at 5, so for 7 medicines the loop still leaves 5 rows.
                int addRow = medicines.size() - container.getChildCount();
                if (addRow > 0) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        for (int i = 0; i < addRow; ++i) {
                            addMedicineItem(activity);
                        }
                    }
                }
                // Binds by index and stops at the row count. In the 7-medicine example, entries 0
                // to 4 are shown and 5 and 6 are not.
                for (int i = 0; i < medicines.size(); ++i) {
                    if (i >= container.getChildCount())
                        break;
                    View item = container.getChildAt(i);
                    if (item == null) continue;
                    Object tag = item.getTag();
                    // The holder is found through the tag that the MedicineItem constructor sets
                    // on its view.
                    if (tag instanceof MedicineItem) {
                        MedicineItem medicineItemHolder = (MedicineItem) tag;
                        medicineItemHolder.bind(medicines.get(i));
                    }
                }
            }
            // Also covers an empty list: the areas become visible but there are no rows, so the
            // next button stays hidden.
            updateNextButtonState();
        }
    }

    /**
     * Callbacks from a row's edit and delete buttons, implemented once by itemListener.
     */
    public interface MedicineItemListener {
        void onModify(MedicineItem item);
        void onDelete(MedicineItem item);
    }

    /**
     * Wraps one inflated row and the medicine last bound to it. medicine stays null until bind is
     * called, which makes edit a no-op and hides the delete dialog for that row.
     */
    public static class MedicineItem implements View.OnClickListener {

        public MedicineItemListener listener;
        public View itemView;
        public PresMedicinesResult.Medicines medicine;

        public MedicineItem(LayoutInflater inflater, ViewGroup container, MedicineItemListener il) {
            listener = il;

            // The view is inflated without being attached; addMedicineItem adds it to the
            // container.
            itemView = inflater.inflate(R.layout.view_pres_medicines_item, container, false);
            if (itemView != null) {
                // Lets refreshMedicineList get this holder back from the child view alone.
                itemView.setTag(this);
                View modify = itemView.findViewById(R.id.m_modify);
                if (modify != null) modify.setOnClickListener(this);
                View delete = itemView.findViewById(R.id.m_delete);
                if (delete != null) delete.setOnClickListener(this);
            }
        }

        /**
         * A null item leaves the row and its medicine unchanged.
         */
        public void bind(PresMedicinesResult.Medicines item) {
            if (itemView != null && item != null) {
                medicine = item;
                TextView name = itemView.findViewById(R.id.m_name);
                if (name != null) name.setText(item.getMedicineName());

                TextView norms = itemView.findViewById(R.id.m_norms);
                if (norms != null) {
                    Context context = norms.getContext();
                    String string = context.getString(R.string.prescription_text71,
                            item.getMedicinePackageSpec());
                    norms.setText(string);
                }

                TextView desc = itemView.findViewById(R.id.m_desc);
                if (desc != null) {
                    Context context = desc.getContext();
                    String string = context.getString(R.string.prescription_text56,
                            item.getMedicineDays());
                    // Joins dosing way, dose, frequency and the days text with two spaces. The
                    // dose is concatenated directly with its unit, so a dose of 2 with unit mg
                    // reads 2mg.
                    desc.setText(String.format(Locale.CHINESE, "%s  %s  %s  %s",
                            item.getDosingWay(), item.getSingleDose() + item.getSingleDoseUnit(),
                            item.getDosingFrequency(), string));
                }

                TextView sum = itemView.findViewById(R.id.m_sum);
                if (sum != null) {
                    Context context = sum.getContext();
                    String string = context.getString(R.string.prescription_text51,
                            item.getDoseNumber());
                    sum.setText(string);
                }
            }
        }

        /**
         * The edit and delete buttons share this handler, so the clicked view's id decides which
         * callback runs.
         */
        @Override public void onClick(View v) {
            if (v.getId() == R.id.m_modify) {
                if (listener != null)
                    listener.onModify(this);
            } else if (v.getId() == R.id.m_delete) {
                if (listener != null)
                    listener.onDelete(this);
            }
        }
    }
}
