/*
 * Shows the required-question summary, which is always in voice mode. onContentViewCreated sets
 * the voice title and wires the start button to open the required question list and report one
 * event. It wires the answers button to open the voice answer list with VOICE under
 * "AnswerMethod", then calls loadRequiredSummary. That method posts the stored doctor id to
 * getAnswerSummaryRequired. It hands the result, or null on failure, through showRequiredResult to
 * bindRequiredResult, which updates the start button text and the count badge.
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
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.usercenter.VoiceAnswerListFragment;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.ActivityViewModel;

// 工作站 - 必答题 - 答题概况 Fragment
public class WSAnswerSummaryRequiredFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_summary_required, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.ws_menu_text_voice);
        setToolbarVisible(true);

        // 开始答题
        View action = findView(R.id.answer_action);
        if (null != action) {
            action.setOnClickListener(v -> {
                // The required question list is opened without an arguments bundle.
                startFragment(WSQuestionListRequiredFragment.class);
                // 上报事件
                trackEvent("g_0001");
            });
        }

        // 我的回答
        View myAnswer = findView(R.id.answer_mine_action);
        if (null != myAnswer) {
            myAnswer.setOnClickListener(v -> {
                Bundle bundle2 = new Bundle();
                // VOICE is fixed here because this screen has no text mode; the key matches the
                // one the summary screen passes.
                bundle2.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                startFragment(VoiceAnswerListFragment.class, bundle2);
            });
        }

        // 请求数据
        loadRequiredSummary();
    }

    // 加载
    public final void loadRequiredSummary() {
        final SP sp = SP.getInstance();
        UserInfoResult.UserStatusInfo userStatusInfo = sp.getUserStatusInfo();
        // With no stored user status info no request is sent, so the button and badge keep the
        // layout's initial state.
        if (null != userStatusInfo) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());

            // The loading indicator is shown by onRequest and onWaiting and hidden by each of the
            // other three callbacks. onNoNetwork leaves the views untouched, while onFailure
            // passes null so the badge is hidden.
            request(AppCBSApi.class, "getAnswerSummaryRequired", params, new ApiCallback<AnswerSummaryResult>() {
                @Override
                public void onResponse(Call<AnswerSummaryResult> call, AnswerSummaryResult result) {
                    hideLoading();
                    showRequiredResult(result);
                }

                @Override
                public void onFailure(Call<AnswerSummaryResult> call, Throwable t) {
                    hideLoading();
                    showRequiredResult(null);
                }

                @Override
                public void onNoNetwork(Call<AnswerSummaryResult> call) {
                    hideLoading();
                }

                @Override
                public void onWaiting(Call<AnswerSummaryResult> call) {
                    showLoading();
                }

                @Override
                public void onRequest(Call<AnswerSummaryResult> call) {
                    showLoading();
                }
            });
        }
    }

    // 设置数据
    private void showRequiredResult(final AnswerSummaryResult result) {
        bindRequiredResult(result);
    }

    // 设置视图内容
    public final void bindRequiredResult(final AnswerSummaryResult result) {
        TextView minAnswerCount = (TextView) findView(R.id.answer_mine_count);
        // There are no containers to hide here: on a null or unsuccessful result only the badge is
        // hidden, and the start button keeps whatever text it had.
        if (null != result && result.isSuccess()) {
            TextView action = (TextView) findView(R.id.answer_action);
            if (null != action) {
                // The button text is the ws_str_12 format filled with the required amount from the
                // response.
                action.setText(formatResString(R.string.ws_str_12, result.getRequiredAmount()));
            }
            if (null != minAnswerCount) {
                String countString = result.getRequiredVoiceNum();
                // Same badge rule as the summary screen, using the required voice count: null, ""
                // or "0" hide it, and any other string is shown.
                if (!TextUtils.isEmpty(countString) && !"0".equals(countString)) {
                    minAnswerCount.setText(countString);
                    minAnswerCount.setVisibility(View.VISIBLE);
                } else {
                    minAnswerCount.setVisibility(View.GONE);
                }
            }
        } else {
            if (null != minAnswerCount) {
                minAnswerCount.setVisibility(View.GONE);
            }
        }
    }
}
