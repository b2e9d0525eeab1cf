/*
 * Searches diseases by name as the user types and lists the matches; tapping one opens the voice
 * search list for that disease and closes this screen. Each text change stores the trimmed text in
 * keyword and starts a refresh, and the base class then builds the request through
 * createRefreshCall. onRefreshSuccess replaces dises, which getItemCount and onBindViewHolder
 * read. A disease passed in as the "Dise" argument pre-fills the input.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.UserInfoResult;

import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.RecordSettings;
import retrofit2.Call;
import com.dalritec.core.base.ApiClient;

/**
 * 语音搜索输入界面
 */
public class WSVoiceSearchInputFragment
  extends BaseSimpleFragment<RecordSettings, SearchDiseResult, SearchDiseResult> {

  /**
   * Holds only the matches from the latest successful search.
   */
  private List<SearchDiseResult.Dise> dises = new ArrayList<>();
  /**
   * The trimmed text of the input, read when the refresh call is built.
   */
  private String keyword = "";


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setToolbarBackEnabled(true);
    setToolbarMenu(R.menu.menu_cancel_label);
    setToolbarCustomView(LayoutInflater.from(getActivity()).inflate(R.layout.view_ws_toolbar_search,
                                                                    getToolbar(),
                                                                    false));
    setupSearchInput();

    setListBackgroundColor(getResources().getColor(R.color.color_content_background));
    setRefreshEnabled(true);
    // Results come only from refresh, and the search request carries no page parameter, so
    // load-more stays off.
    setLoadMoreEnabled(false);

    if (getArguments() != null) {
      SearchDiseResult.Dise dise
        = getArguments().getParcelable("Dise");
      AutoCompleteTextView searchInput
        = (AutoCompleteTextView) findView(R.id.search_input);
      if (dise != null
        && searchInput != null) {
        // setupSearchInput has already attached the text watcher, so setting the passed name here
        // also fires afterTextChanged and starts a search for that disease.
        searchInput.setText(dise.getName());
        // 设置光标为最后
        searchInput.setSelection(searchInput.getText().toString().length());
      }
    }

  }

  @Override
  public void onMenuItemClick(int groupId, int itemId) {

    if (itemId == R.id.menu_id_cancel) {
      // 取消
      finish();
      trackEvent("210003");
    }
  }

  /**
   * With user status, the disease search sends the current keyword; without it, the base class's
   * call is used instead.
   */
  @Override
  public Call<SearchDiseResult> createRefreshCall() {
    Call<SearchDiseResult> call = null;
    UserInfoResult.UserStatusInfo userStatusInfo
      = AppConfig.getInstance().getUserStatusInfo();

    if (userStatusInfo != null) {
      Map<String, String> params = new HashMap<>();
      // 查询疾病
      params.put("dise", keyword);
      call = ApiClient.getInstance().createCBSRequestCall(this,
                                                    AppCBSApi.class,
                                                    "searchDise",
                                                    params, false);
    } else {
      call = super.createRefreshCall();
    }
    return call;
  }

  /**
   * A null or failed result leaves the previous matches in place, while a success with no list
   * empties them.
   */
  @Override
  public void onRefreshSuccess(Call<SearchDiseResult> call,
                                  SearchDiseResult result) {
    // 填充
    if (result != null
      && result.isSuccess()) {
      List<SearchDiseResult.Dise> dises = result.getDises();
      this.dises.clear();
      if (dises != null) {
        this.dises.addAll(dises);
      }
    }
  }

  @Override
  public int getItemCount() {
    return dises.size();
  }

  @Override
  public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.view_search_input_list_item,
                                 parent,
                                 false);
    return new DiseViewHolder(view);
  }

  /**
   * Holders other than DiseViewHolder fall back to the base binding.
   */
  @Override
  public void onBindViewHolder
    (RecyclerView.ViewHolder simpleVHolder, int position) {
    // 绑定Item
    if (simpleVHolder instanceof DiseViewHolder) {
      ((DiseViewHolder) simpleVHolder).bindDise(dises.get(position));
    } else {
      super.onBindViewHolder(simpleVHolder, position);
    }
  }

  /**
   * 设置搜索输入框
   */
  private void setupSearchInput() {
    AutoCompleteTextView searchInput
      = (AutoCompleteTextView) findView(R.id.search_input);
    if (searchInput != null) {
      searchInput.requestFocus();
      // 按搜索键或者文本改变时加载
      searchInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Every edit, including one that empties the box, re-runs the search with the trimmed
        // text.
        @Override
        public void afterTextChanged(Editable s) {
          keyword = s.toString().trim();
          startRefresh(false);
        }
      });
      searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v,
                                      int actionId,
                                      KeyEvent event) {
          boolean isHandled = false;

          // Only the search action is consumed; returning false for any other action leaves it to
          // the default editor handling.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            startRefresh(false);
            isHandled = true;
          }

          return isHandled;
        }
      });
    }
  }


  /**
   * A click reads the row's disease from the view tag that bindDise sets, then opens the search
   * list with it as the "Dise" argument and finishes this screen.
   */
  static class DiseViewHolder extends SimpleViewHolder {

    DiseViewHolder(View itemView) {
      super(itemView);
      itemView.findViewById(R.id.text)
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  BaseSimpleFragment fragment = getFragment();
                  if (fragment != null) {
                    SearchDiseResult.Dise dise = (SearchDiseResult.Dise) v.getTag();
                    Bundle args = new Bundle();
                    args.putParcelable("Dise", dise);
                    // 跳转到搜索列表
                    fragment.startFragment(WSVoiceSearchListFragment.class,
                                           WSVoiceSearchListActivity.class,
                                           args);
                    // 取消当前界面
                    fragment.finish();
                    fragment.trackEvent("210004");
                  }
                }
              });
    }

    void bindDise(SearchDiseResult.Dise dise) {
      TextView text = (TextView) itemView.findViewById(R.id.text);
      if (dise != null
        && text != null) {
        text.setTag(dise);
        text.setText(dise.getName());
      }
    }
  }

}
