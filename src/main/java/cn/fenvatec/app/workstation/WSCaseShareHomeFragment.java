/*
 * Entry screen for case sharing. When the view is built it fetches the guide data, keeping only
 * the example video link. Tapping the demo view opens that video in a demo activity, but only once
 * the link has loaded. Tapping the select view runs the video-record check, and the toolbar menu
 * opens the user's case list.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CaseShareGuideResult;
import cn.fenvatec.app.usercenter.UCCaseShareListFragment;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.VideoRecordCheckHelper;

public class WSCaseShareHomeFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Null until getCaseShareGuide returns successfully. openVideoDemo reads it.
     */
    public String exampleLink;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record_case_share, container, false);
    }

    @Override
    public void onMenuItemClick(int groupId, int menuItemId) {
        // Only the case menu item is handled; other ids are ignored.
        if (menuItemId == R.id.menu_id_case) {
            startFragment(UCCaseShareListFragment.class);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.ws_menu_action_case);
        setToolbarBackEnabled(true);
        setToolbarMenu(R.menu.my_case_list);

        TextView mProfitTV = view.findViewById(R.id.tv_profit);

        View scvdView = view.findViewById(R.id.vr_summary_video_demo);
        if (scvdView != null) {
            scvdView.setOnClickListener(this::openVideoDemo);
        }

        View scsView = view.findViewById(R.id.vr_summary_select);
        if (scsView != null) {
            scsView.setOnClickListener(this::openCaseSelect);
        }

        // Sent with an empty parameter map. The link arrives later and asynchronously, so early
        // taps on the demo do nothing.
        loadCaseShareGuide();
    }

    public final void loadCaseShareGuide() {
        Map<String, String> params = new HashMap<>();
        request(AppCBSApi.class, "getCaseShareMoney", params, new ApiCallback<CaseShareGuideResult>() {
            @Override
            public void onResponse(Call<CaseShareGuideResult> call, CaseShareGuideResult body) {
                Logger2.debug("WSCaseShareHomeFragment", call.toString());
                hideLoading();
                if (body != null && body.isSuccess()) {
                    // On a failed or empty response, exampleLink keeps its previous value.
                    exampleLink = body.getData().getExample_link();
                }
            }

            @Override
            public void onFailure(Call<CaseShareGuideResult> call, Throwable t) {
                Logger2.debug("WSCaseShareHomeFragment", call.toString());
                hideLoading();
            }

            @Override
            public void onRequest(Call<CaseShareGuideResult> call) {
                Logger2.debug("WSCaseShareHomeFragment", call.toString());
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<CaseShareGuideResult> call) {

            }

            @Override
            public void onWaiting(Call<CaseShareGuideResult> call) {
                Logger2.debug("WSCaseShareHomeFragment", call.toString());
                showLoading();
            }
        });
    }

    private void openVideoDemo(View view) {
        // The event is tracked even when no link has loaded and nothing opens.
        if (!TextUtils.isEmpty(exampleLink)) {
            Bundle arguments = new Bundle();
            arguments.putString("VideoUrl", exampleLink);
            startFragment(WSCaseShareVideoRecordDemoFragment.class, WSCaseShareVideoRecordDemoActivity.class, arguments);
        }
        trackEvent("UGC_BL_003");
    }

    private void openCaseSelect(View view) {
        trackEvent("UGC_BL_002");
        // Tracks the event, then hands this fragment and an empty string to the record-check
        // helper.
        VideoRecordCheckHelper.checkCaseShareVideoRecord(this, "");
    }
}
