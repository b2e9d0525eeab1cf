/*
 * Drives a paged search list from the search box: each edit trims the text into keyword and starts
 * a refresh, and the IME search key starts one too. A refresh resets pageIndex to 1 and, on
 * success, replaces the diseases list; a load-more asks for the next page and appends on success.
 * The adapter methods read that same list, and each row's click comes back to onDiseaseClick. The
 * page closes through closeSearch, which also hides the keyboard, or when a "PresMedicinesAdd"
 * fragment result arrives.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.SearchDiseaseResult;
import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ActivityViewModel;
import unnamed.DiseaseItemBinding;
import unnamed.DiseaseViewHolder;

/**
 * Disease search page. Typed text queries "searchDisease" by name, one page at a time. A picked
 * disease is broadcast as "com.fenvatec.disease.select", then the page closes.
 */
public class DiseaseSearchInputFragment extends BaseSimpleFragment<ActivityViewModel,
        SearchDiseaseResult,
        SearchDiseaseResult>
        implements DiseaseViewHolder.OnDiseaseClickListener {

    private AutoCompleteTextView searchInput;

    /**
     * Rows shown by the adapter; replaced on refresh success and extended on load-more success.
     */
    private List<SearchDiseaseResult.Disease> diseases = new ArrayList<>();
    /**
     * Number of the last page loaded: 1 after a refresh, then advanced by each successful
     * load-more.
     */
    private int pageIndex;

    /**
     * Trimmed search text sent as "name"; empty until the first edit.
     */
    private String keyword = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("OrderId", "");
            arguments.getString("OrderNo", "");
            arguments.getString("PresId", "");
            arguments.getString("RefusedPresId", "");
        }

        // Toolbar样式设置
        setHeaderLayout(R.layout.view_pm_toolbar_search);
        // The search toolbar's cancel action closes the page without broadcasting a choice.
        TextView cancelAction = findView(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSearch();
                }
            });
        }

        // 搜索输入布局
        setupSearchInput();

        // 更新界面样式
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setUseDefaultSpace(true);
        setRemoveAllFadeDefaultAnimation(true);
    }

    @Override
    public void onDiseaseClick(SearchDiseaseResult.Disease disease) {
        // The pick is broadcast with its name and id; a null disease sends nothing, but the page
        // still closes.
        if (disease != null) {
            Bundle args = new Bundle();
            args.putString("diseaseName", disease.getName());
            args.putString("diseaseId", disease.getId());
            sendLocalBroadcast("com.fenvatec.disease.select", args);
        }
        closeSearch();
    }

    private void closeSearch() {
        // Hides the keyboard tied to the search box before finishing the page.
        AudioUtils.hideKeyboard(searchInput);
        finish();
    }

    private void setupSearchInput() {
        searchInput = findView(R.id.search_input);
        searchInput.setHint(getResources().getString(R.string.diagnosis_input_hint));
        if (searchInput != null) {
            // Focus is requested at once so typing can begin on entry.
            searchInput.requestFocus();
            searchInput.addTextChangedListener(textWatcher);
            searchInput.setOnEditorActionListener(onEditorActionListener);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the box, restarts the search, so an empty box
            // searches with an empty name. Example: typing "  flu " sends "flu".
            String keyword = s.toString().trim();
            DiseaseSearchInputFragment.this.keyword = keyword;
            startRefresh(false);
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Only the search action is consumed, returning true, and it re-runs the refresh with
            // the current keyword; other actions pass through.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                startRefresh(false);
                return true;
            }
            return false;
        }
    };

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row binds through DiseaseViewHolder, with this fragment as its click listener.
        return new DiseaseViewHolder(DiseaseItemBinding.inflate(inflater), this);
    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DiseaseViewHolder) {
            ((DiseaseViewHolder)holder).bind(diseases.get(position));
        } else {
            // Holders of other types are left to the base class.
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public Call<SearchDiseaseResult> createRefreshCall() {
        // A refresh always restarts from page 1 with the current keyword.
        pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("page", String.valueOf(pageIndex));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "searchDisease", params, false);
    }

    @Override
    public Call<SearchDiseaseResult> createLoadMoreCall() {
        // The call asks for the page after the index; the index advances only once that page
        // loads successfully, so a failed load-more asks for the same page again.
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("page", String.valueOf(pageIndex + 1));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "searchDisease", params, false);
    }

    @Override
    public void onLoadMoreSuccess(Call<SearchDiseaseResult> call, SearchDiseaseResult result) {
        // A null or unsuccessful result leaves both pageIndex and the list untouched. Example:
        // after a refresh pageIndex is 1, load-more asks for page 2, and on success pageIndex
        // becomes 2.
        if (result != null && result.isSuccess()) {
            pageIndex ++;
            List<SearchDiseaseResult.Disease> diseases = result.getDiseases();
            if (diseases != null) {
                this.diseases.addAll(diseases);
            }
        }
    }

    @Override
    public void onRefreshSuccess(Call<SearchDiseaseResult> call, SearchDiseaseResult result) {
        // The list is cleared only on success, so a failed refresh keeps the old rows; a success
        // with a null list leaves it empty.
        if (result != null && result.isSuccess()) {
            List<SearchDiseaseResult.Disease> diseases = result.getDiseases();
            this.diseases.clear();
            if (diseases != null) {
                this.diseases.addAll(diseases);
            }
        }
    }

    @Override
    public void onFragmentResult(String what, Bundle data) {
        // Any other result name is ignored.
        if ("PresMedicinesAdd".equals(what)) {
            finish();
        }
    }

}
