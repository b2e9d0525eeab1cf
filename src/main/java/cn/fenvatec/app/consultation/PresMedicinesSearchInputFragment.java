/*
 * Searches medicines by typed text and lets the user open an item's web page or go on to set its
 * usage for a prescription. Editing the search field saves the trimmed text as the keyword and
 * refreshes the list from page 1 of "searchMedicines". Later pages are requested on scroll and
 * appended to the medicines list that backs the adapter. Both row actions read the item from their
 * view tag. Choosing to add fetches "getPresMedicinesDetail" and starts PresMedicinesUsageFragment
 * with the ids this fragment received, while a "PresMedicinesAdd" fragment result finishes this
 * screen.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.SearchMedicinesDetailResult;
import cn.fenvatec.app.result.SearchMedicinesResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.MedicinesItemListener;

public class PresMedicinesSearchInputFragment extends BaseSimpleFragment<ActivityViewModel, SearchMedicinesResult, SearchMedicinesResult> implements MedicinesItemListener {
    /**
     * Holds one result row and turns clicks on its detail and add views into listener calls on the
     * fragment that created it.
     */
    public static class MedicinesViewHolder extends SimpleViewHolder implements View.OnClickListener {
        public SimpleDraweeView image;
        public TextView name;
        public TextView desc;
        public TextView company;
        public MedicinesItemListener listener;

        /**
         * Child views are resolved once. Those missing from the layout remain null, so bind skips
         * them and they get no click listener.
         */
        public MedicinesViewHolder(View itemView, MedicinesItemListener listener) {
            super(itemView);
            this.listener = listener;
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            company = itemView.findViewById(R.id.company);
            View itemAction = itemView.findViewById(R.id.item_action);
            if (itemAction != null) itemAction.setOnClickListener(this);
            View addAction = itemView.findViewById(R.id.add_action);
            if (addAction != null) addAction.setOnClickListener(this);
        }

        public void bind(SearchMedicinesResult.Medicines medicines) {
            if (medicines != null) {
                // Tags are rewritten on each bind, so after recycling, a click reports the item
                // currently shown. Binding a null item changes nothing.
                View itemAction = itemView.findViewById(R.id.item_action);
                if (itemAction != null) itemAction.setTag(medicines);
                View addAction = itemView.findViewById(R.id.add_action);
                if (addAction != null) addAction.setTag(medicines);

                // An empty image URL skips loading and clears the image left by a previous item.
                if (image != null && !TextUtils.isEmpty(medicines.getSmallImg())) {
                    ApiClient.getInstance().loadImage(image, medicines.getSmallImg());
                } else if (image != null) {
                    image.setImageURI((String) null);
                }
                if (name != null) {
                    // The row title uses the item's name. The generic name is used only when
                    // opening the detail.
                    name.setText(medicines.getName());
                }
                if (desc != null) {
                    desc.setText(medicines.getPackageSpec());
                }
                if (company != null) {
                    company.setText(medicines.getCompanyName());
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Nothing happens unless a listener exists and the clicked view's tag is a Medicines
            // item. The view id then picks onItemClick or onAddMedicine.
            if (listener != null) {
                Object tag = view.getTag();
                if (tag instanceof SearchMedicinesResult.Medicines) {
                    SearchMedicinesResult.Medicines s = (SearchMedicinesResult.Medicines) tag;
                    if (view.getId() == R.id.item_action) {
                        listener.onItemClick(s);
                    } else if (view.getId() == R.id.add_action) {
                        listener.onAddMedicine(s);
                    }
                }
            }
        }
    }

    /**
     * Adapter data: the item count and each bound row come from here. Refresh clears and refills
     * it, and a next page adds to its end.
     */
    public List<SearchMedicinesResult.Medicines> medicines = new ArrayList<>();

    /**
     * Filled from the arguments with empty-string defaults, or left null when there are no
     * arguments, and forwarded unchanged when the usage screen opens.
     */
    public String orderId;
    public String orderNo;
    public String presId;
    public String refusedPresId;

    @Override
    public void onLoadMoreSuccess(final Call<SearchMedicinesResult> call, SearchMedicinesResult result) {
        if (result != null && result.isSuccess()) {
            page += 1;
            List<SearchMedicinesResult.Medicines> more = result.getMedicines();
            if (more != null) {
                medicines.addAll(more);
            }
        }
    }

    @Override
    public void onRefreshSuccess(final Call<SearchMedicinesResult> call, SearchMedicinesResult result) {
        if (result != null && result.isSuccess()) {
            List<SearchMedicinesResult.Medicines> more = result.getMedicines();
            medicines.clear();
            if (more != null) {
                medicines.addAll(more);
            }
        }
    }

    /**
     * Page is 1-based. requestFirstPage sets it to 1 and a successful next page increments it, so
     * a failed next-page request asks for the same page again.
     */
    public int page = 0;
    /**
     * Sent as "name". It is empty until the first edit.
     */
    public String keyword = "";

    public final void initSearchInput() {
        AutoCompleteTextView searchInput = (AutoCompleteTextView) findView(R.id.search_input);
        if (searchInput != null) {
            searchInput.requestFocus();
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit, including deleting text, triggers a fresh search on the trimmed
                    // text. For example, " ibuprofen" is sent as "ibuprofen".
                    keyword = s.toString().trim();
                    startRefresh(false);
                    trackEvent("cf_006");
                }
            });
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key reruns the refresh with the stored keyword and consumes the
                    // action by returning true. Other editor actions return false.
                    boolean finish = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 点击搜索时要做的操作
                        startRefresh(false);
                        finish = true;
                    }
                    return finish;
                }
            });
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // Results under other keys are ignored.
        if ("PresMedicinesAdd".equals(requestKey)) {
            finish();
        }
    }

    @Override
    public int getItemCount() {
        return medicines.size();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of another type are bound by the base class.
        if (holder instanceof MedicinesViewHolder) {
            ((MedicinesViewHolder) holder).bind(medicines.get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public Call<SearchMedicinesResult> createRefreshCall() {
        // Each refresh starts paging over at 1.
        page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("page", String.valueOf(page));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                "searchMedicines", params, false);
    }

    @Override
    public Call<SearchMedicinesResult> createLoadMoreCall() {
        // The call asks for the page after the counter, so the first call after requestFirstPage
        // asks for page 2. The counter advances only once that page loads successfully.
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        // The counter is read but not advanced here, so until a page loads successfully, repeated
        // calls request the same page.
        params.put("page", String.valueOf(page + 1));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                "searchMedicines", params, false);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.view_search_medicines_list_item, parent, false);
        return new MedicinesViewHolder(view, this);
    }

    @Override
    public void onContentViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);
        Bundle args = getArguments();
        // With no arguments, the ids stay null and null is forwarded later.
        if (args != null) {
            orderId = args.getString("OrderId", "");
            orderNo = args.getString("OrderNo", "");
            presId = args.getString("PresId", "");
            refusedPresId = args.getString("RefusedPresId", "");
        }
        // The header is applied before cancel_action and search_input are looked up. A view that
        // is not found leaves its setup out.
        setHeaderLayout(R.layout.view_pm_toolbar_search);

        TextView cancelAction = (TextView) findView(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        initSearchInput();

        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        // Paging in both directions uses createRefreshCall and createLoadMoreCall.
        setLoadMoreEnabled(true);
        setRefreshEnabled(true);
    }

    @Override
    public void onAddMedicine(SearchMedicinesResult.Medicines s) {
        // Adding means opening the usage screen after the detail loads, not changing any list
        // here. The event is logged right after the request is issued, whatever its outcome.
        if (s != null) {
            // 打开药品详情
            openMedicinesDetail(s.getId(), s.getGenericName());
            trackEvent("cf_007");
        }
    }

    @Override
    public void onItemClick(SearchMedicinesResult.Medicines s) {
        if (s != null) {
            String url = s.getDetailUrl();
            // Without a detail URL, the click does nothing.
            if (!TextUtils.isEmpty(url)) {
                SimpleWebFragment.launchWebPageFrom(this, url);
            }
        }
    }

    public final void openMedicinesDetail(final String cbsId, final String genericName) {
        // An empty id stops here, with no request and no loading indicator.
        if (TextUtils.isEmpty(cbsId)) return;
        Map<String, String> params = new HashMap<>();
        params.put("id", cbsId);
        request(AppCBSApi.class, "getPresMedicinesDetail", params,
                new ApiCallback<SearchMedicinesDetailResult>() {
                    @Override
                    public void onRequest(Call<SearchMedicinesDetailResult> call) {
                        // Loading shows on start and while waiting, and every outcome callback
                        // hides it.
                        showLoading();
                    }

                    @Override
                    public void onWaiting(Call<SearchMedicinesDetailResult> call) {
                        showLoading();
                    }

                    @Override
                    public void onResponse(Call<SearchMedicinesDetailResult> call, SearchMedicinesDetailResult response) {
                        hideLoading();
                        if (response != null) {
                            // A successful response with no detail only ends the loading state.
                            if (response.isSuccess()) {
                                SearchMedicinesDetailResult.MedicinesDetail s = response.getMedicinesDetail();
                                if (s != null) {
                                    // The use rate is updated on the detail before it is parcelled
                                    // into the arguments.
                                    s.updateUseRate();
                                    // The arguments carry the ids this fragment was opened with
                                    // and the clicked item's generic name.
                                    Bundle args = new Bundle();
                                    args.putString("OrderId", orderId);
                                    args.putString("OrderNo", orderNo);
                                    args.putString("PresId", presId);
                                    args.putString("RefusedPresId", refusedPresId);
                                    args.putString("MedicinesGenericName", genericName);
                                    args.putParcelable("MedicinesDetail", s);
                                    PresMedicinesUsageFragment fragment = new PresMedicinesUsageFragment();
                                    fragment.setArguments(args);
                                    startFragment(fragment);
                                }
                            } else {
                                // An unsuccessful response shows the server's message.
                                toast(response.getMsg());
                            }
                        } else {
                            hideLoading();
                            toast(getResString(R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchMedicinesDetailResult> call, Throwable t) {
                        // Call failures show the generic network error text.
                        hideLoading();
                        toast(getResString(R.string.error_network_error_tip));
                    }

                    @Override
                    public void onNoNetwork(Call<SearchMedicinesDetailResult> call) {
                        hideLoading();
                        // No network shows its own message, separate from a failed call.
                        toast(getResString(R.string.dialog_text_m2));
                    }
                });
    }
}
