/*
 * Shows a paged list of voice items for one disease keyword, passed in the arguments under "Dise"
 * and shown as the text of the toolbar search header. Refresh and load-more both build a
 * "getVoiceList" request from the doctor id, the keyword id and a page number. Their success
 * callbacks replace or extend `voices`, which feeds `getItemCount` and `onBindViewHolder`, while
 * `pageIndex` records the last page received. Tapping the search header opens the input screen
 * with the same keyword and closes this one. Tapping a row opens the record screen with that
 * item's id and title and the keyword id.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VoiceListResult;

import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.AppConfig;
import unnamed.RecordSettings;
import com.dalritec.core.base.ApiClient;
import unnamed.WebUrls;

/**
 * 搜索语音列表
 */
public class WSVoiceSearchListFragment extends BaseSimpleFragment<RecordSettings, VoiceListResult, VoiceListResult> {

    /**
     * Keyword from the arguments, or null when none was passed; then both request builders defer
     * to the base class, no empty text is set and rows get an empty keyword id.
     */
    private SearchDiseResult.Dise searchDise;

    /**
     * One-based page number. Refresh resets it to 1 and each load-more asks for the next page,
     * raising it only once that page has arrived.
     */
    private int pageIndex = 1;
    /**
     * Backing list for the adapter: a successful refresh replaces its contents and a successful
     * load-more appends to it.
     */
    private List<VoiceListResult.Voice> voices = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 导航条
        showToolbar();
        setToolbarBackEnabled(true);

        setToolbarMenu(R.menu.menu_voice_guide_label);

        // Must be read before `setupSearchAction` and `startRefresh` below, because both read
        // `searchDise`.
        Bundle args = getArguments();
        if (args != null) {
            searchDise = args.getParcelable("Dise");
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The search header has to be inflated into the toolbar before `setupSearchAction`, which
        // looks up its `search_text` and `search_action` views.
        setToolbarCustomView(inflater.inflate(R.layout.view_ws_toolbar_search_simple, getToolbar(), false));
        setupSearchAction();

        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);

        setEmptyLayout(R.layout.view_voice_search_no_data);

        // First load happens as soon as the view exists.
        startRefresh(false);
    }

    @Override
    public void onMenuItemClick(int menuGroup, int itemId) {
        if (itemId == R.id.menu_id_voice_guide) {
            // 语音问诊说明
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.VOICE_GUIDE_URL);
            trackEvent("210006");
        }
    }

    @Override
    public void onFragmentResult(String flag, Bundle data) {
        // Another screen can make this list reload by returning the flag "RefreshVoiceList".
        if ("RefreshVoiceList".equals(flag)) {
            startRefresh(false);
        }
    }

    @Override
    public Call<VoiceListResult> createRefreshCall() {
        Call apiCall;

        UserInfoResult.UserStatusInfo userStatusInfo = AppConfig.getInstance().getUserStatusInfo();
        if (userStatusInfo != null && searchDise != null) {
            // Reset before the params are built, so every refresh asks for page "1" whatever was
            // loaded before.
            pageIndex = 1;

            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("keyword_id", String.valueOf(searchDise.getId()));
            params.put("page", String.valueOf(pageIndex));

            apiCall = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getVoiceList", params, false);

        } else {
            apiCall = super.createRefreshCall();
        }

        return apiCall;
    }

    @Override
    public Call<VoiceListResult> createLoadMoreCall() {
        Call apiCall;

        UserInfoResult.UserStatusInfo userStatusInfo = AppConfig.getInstance().getUserStatusInfo();
        if (userStatusInfo != null && searchDise != null) {

            // Asks for the page after the last loaded one. After a refresh (page 1), the first
            // load-more asks for page 2 and the next for page 3.
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("keyword_id", String.valueOf(searchDise.getId()));
            params.put("page", String.valueOf(pageIndex + 1));

            apiCall = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getVoiceList", params, false);

        } else {
            apiCall = super.createLoadMoreCall();
        }

        return apiCall;
    }

    @Override
    public void onRefreshSuccess(Call<VoiceListResult> call, VoiceListResult result) {
        // A null or unsuccessful result leaves the list as it was.
        if (result != null && result.isSuccess()) {
            List<VoiceListResult.Voice> voiceList = result.getVoiceList();
            // Cleared even when the server list is null, so a successful but empty response
            // empties the screen.
            voices.clear();
            if (voiceList != null) {
                voices.addAll(voiceList);
            }
        }
    }

    @Override
    public void onLoadMoreSuccess(Call<VoiceListResult> call, VoiceListResult result) {
        if (result != null && result.isSuccess()) {
            // Advances only when the page arrives, so a failed load-more asks for the same page
            // again; after a refresh, a successful load-more of page 2 sets this to 2 and the next
            // request asks for 3.
            pageIndex++;
            List<VoiceListResult.Voice> voiceList = result.getVoiceList();
            if (voiceList != null) {
                voices.addAll(voiceList);
            }
        }
    }

    @Override
    public void updateEmptyView(View noDataView) {
        // The hint is only filled when nothing was loaded and a keyword exists; `tip_text_k` is
        // formatted with the keyword name.
        if (voices.size() <= 0 && searchDise != null) {
            setEmptyText(getString(R.string.tip_text_k, searchDise.getName()), R.id.text);
        }
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_ws_voice_recycler_item, parent, false);
        return new VoiceItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows receive the keyword id as a string, or "" when there is no keyword.
        if (holder instanceof VoiceItemHolder) {
            ((VoiceItemHolder) holder).bind(voices.get(position), searchDise == null ? "" : String.valueOf(searchDise.getId()));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Shows the current keyword in the header and wires its tap to open the search input screen.
     */
    private void setupSearchAction() {
        TextView searchText = (TextView) findView(R.id.search_text);
        if (searchText != null && searchDise != null) {
            searchText.setText(searchDise.getName());
        }

        View searchAction = findView(R.id.search_action);
        if (searchAction != null) {
            searchAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("Dise", searchDise);
                    // The current keyword goes to the input screen, and this page finishes so that
                    // screen takes its place.
                    startFragment(WSVoiceSearchInputFragment.class, WSVoiceSearchInputActivity.class, args);
                    // 关闭当前页面
                    finish();
                }
            });
        }
    }

    /**
     * 内容
     */
    static class VoiceItemHolder extends SimpleViewHolder {

        private TextView titleView;
        private TextView descView;
        private TextView priceView;

        VoiceItemHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_text);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            priceView = (TextView) itemView.findViewById(R.id.rmb_label);
        }

        void bind(VoiceListResult.Voice voice, String keywordId) {
            if (voice != null) {
                // The listener reads the item and keyword id from these tags at click time, so a
                // recycled view opens the values of its latest bind.
                itemView.setTag(R.id.id_voice, voice);
                itemView.setTag(R.id.id_voice_keyword_id, keywordId);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseSimpleFragment fragment = getFragment();
                        if (fragment != null) {
                            VoiceListResult.Voice voice = (VoiceListResult.Voice) v.getTag(R.id.id_voice);
                            String keywordId = (String) v.getTag(R.id.id_voice_keyword_id);

                            Bundle args = new Bundle();
                            // The record screen receives the item's id and title together with the
                            // keyword id it was listed under.
                            args.putInt("QuestionId", voice.getId());
                            args.putString("QuestionName", voice.getTitle());
                            args.putString("KeywordId", keywordId);
                            fragment.startFragment(WSVoiceRecordFragment.class, args);
                            fragment.trackEvent("210005");
                        }
                    }
                });

                if (titleView != null) {
                    titleView.setText(voice.getTitle());
                }

                if (descView != null) {
                    // The description view is hidden for every row.
                    descView.setVisibility(View.GONE);
                }

                if (priceView != null) {
                    // Built as "+", then the currency string from resources, then the amount.
                    priceView.setText("+" + priceView.getResources().getString(R.string.rmb) + voice.getAmount());
                }
            }
        }
    }
}
