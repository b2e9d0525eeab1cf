/*
 * Runs a search screen whose list refreshes on each edit of the input and on the keyboard's search
 * action. The keyword field links the input watcher to createRefreshCall. Each successful refresh
 * replaces the dises list that backs getItemCount and onBindViewHolder. Tapping a row opens
 * WSQuestionSearchListFragment with that item and the answer method, then closes this screen. The
 * watcher is attached before the arguments set the input text, so a prefilled item name starts a
 * search right away.
 */
package cn.fenvatec.app.workstation;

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
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;

public class WSQuestionSearchInputFragment extends BaseSimpleFragment<
        ActivityViewModel, SearchDiseResult, SearchDiseResult> {
    /**
     * Backs the list adapter; it is cleared and refilled in place, never swapped for a new list.
     */
    public List<SearchDiseResult.Dise> dises = new ArrayList<>();
    /**
     * Trimmed input text, sent as the "dise" request parameter; it may be empty.
     */
    public String keyword = "";
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    /**
     * Must run before the input text is set from arguments, so that the prefill passes through the
     * watcher.
     */
    public final void setupSearchInput() {
        final AutoCompleteTextView searchInput = findView(R.id.search_input);
        if (searchInput != null) {
            searchInput.requestFocus();
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires on every change, including programmatic setText; typing " flu " stores
                    // "flu" and starts a refresh.
                    keyword = s.toString().trim();
                    startRefresh(false);
                }
            });
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes the search action; any other action is left to the
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        startRefresh(false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onRefreshSuccess(Call<SearchDiseResult> call, SearchDiseResult result) {
        // A null or failed result keeps the previous rows; a successful result with no list
        // empties them.
        if (result != null && result.isSuccess()) {
            List<SearchDiseResult.Dise> ndises = result.getDises();
            dises.clear();
            if (ndises != null) {
                dises.addAll(ndises);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dises.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any other holder type from the base class is bound by the base implementation.
        if (holder instanceof DiseViewHolder) {
            DiseViewHolder diseViewHolder = (DiseViewHolder) holder;
            // The current answer method is passed at bind time and stored on the row, so a tap
            // carries that value.
            diseViewHolder.bindDise(answerMethod, dises.get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public Call<SearchDiseResult> createRefreshCall() {
        // The search request is built only when user status info exists; otherwise the base class
        // supplies the call.
        if (SP.getInstance().getUserStatusInfo() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("dise", keyword);
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "searchDise", params, false);
        } else {
            return super.createRefreshCall();
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this layout, whatever the viewType.
        View itemView = inflater
                .inflate(R.layout.view_search_input_list_item, parent, false);
        return new DiseViewHolder(itemView);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // hide toolbar
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // setup toolbar layout
        setHeaderLayout(R.layout.view_ws_toolbar_search);

        // setup cancel
        TextView cancelAction = findView(R.id.cancel_action);
        if (cancelAction != null) {
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (answerMethod == AnswerMethod.VOICE) {
                        trackEvent("210003");
                    } else if (answerMethod == AnswerMethod.TEXT) {
                        trackEvent("280003");
                    }
                }
            });
        }

        // setup search input
        setupSearchInput();

        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        Bundle args = getArguments();
        if (args != null) {
            // Optional item whose name is put into the input as a starting search.
            SearchDiseResult.Dise queryDise = args.getParcelable("Dise");
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null)
                answerMethod = AnswerMethod.VOICE;
            AutoCompleteTextView searchInput = findView(R.id.search_input);
            if (queryDise != null && searchInput != null) {
                // The watcher is already attached, so this triggers a refresh for the name; the
                // cursor is then moved to the end.
                searchInput.setText(queryDise.getName());
                searchInput.setSelection(searchInput.getText().toString().length());
            }
        }
    }

    /**
     * The click listener is attached once per holder, and the item and answer method come from
     * view tags, so a recycled row acts on whatever bindDise last stored.
     */
    public static class DiseViewHolder extends SimpleViewHolder {
        public DiseViewHolder(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = DiseViewHolder.this.getFragment();
                    if (fragment != null) {
                        SearchDiseResult.Dise dise
                                = (SearchDiseResult.Dise) v.getTag(R.id.id_dise);
                        AnswerMethod answerMethod
                                = (AnswerMethod) v.getTag(R.id.id_answer_method);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Dise", dise);
                        bundle.putSerializable("AnswerMethod", answerMethod);
                        fragment.startFragment(WSQuestionSearchListFragment.class,
                                WSQuestionSearchListActivity.class, bundle);
                        // The list screen is started first, then this search screen is closed.
                        fragment.finish();

                        if (answerMethod == AnswerMethod.VOICE) {
                            fragment.trackEvent("210004");
                        } else if (answerMethod == AnswerMethod.TEXT) {
                            fragment.trackEvent("280004");
                        }
                    }
                }
            });
        }

        public void bindDise(AnswerMethod answerMethod, SearchDiseResult.Dise dise) {
            TextView view = itemView.findViewById(R.id.text);
            // With a null item or a missing view, the row keeps the text and tags from its earlier
            // binding.
            if (dise != null && view != null) {
                view.setTag(R.id.id_dise, dise);
                view.setTag(R.id.id_answer_method, answerMethod);
                view.setText(dise.getName());
            }
        }
    }
}
