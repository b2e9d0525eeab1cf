/*
 * Shows an answer summary screen for one answer method, voice or text, taken from the fragment
 * arguments with voice as the fallback. onContentViewCreated picks the title, label and icon for
 * that method and wires three click handlers that each report a method-specific event. It then
 * hides both data containers, fills the static labels and calls loadSummary. loadSummary posts the
 * stored doctor id and a type code to getAnswerSummary, and its callback routes through
 * showSummary into bindResult. bindResult shows the containers and fills the figures only when the
 * result reports success, and otherwise keeps them hidden. The answerMethod field is the state
 * that every handler and the request read.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.usercenter.TextAnswerListFragment;
import cn.fenvatec.app.usercenter.VoiceAnswerListFragment;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.ActivityViewModel;

// 工作站 - 答题概况 Fragment
public class WSAnswerSummaryFragment extends BaseFragment<ActivityViewModel> {

    // 当前选择的回答方式
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_summary, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarVisible(true);

        // 获取传递进来的回答方式
        Bundle bundle = getArguments();
        if (null != bundle) {
            // When the arguments lack the key, getSerializable returns null and the next line
            // restores VOICE. With no arguments at all, the field keeps its VOICE initializer.
            answerMethod = (AnswerMethod) bundle.getSerializable("AnswerMethod");
            if (null == answerMethod) answerMethod = AnswerMethod.VOICE;
        }

        TextView answerLabelYs = (TextView) findView(R.id.answer_label_ys);
        View answerIcVoice = findView(R.id.answer_ic_voice);
        View answerIcText = findView(R.id.answer_ic_text);

        // Any value other than TEXT takes the voice branch, so exactly one icon is left visible
        // and the title and label always match one of the two modes.
        if (answerMethod == AnswerMethod.TEXT) {
            setToolbarTitle(R.string.ws_menu_text_text);
            if (null != answerLabelYs) answerLabelYs.setText(R.string.ws_str_17);
            if (null != answerIcVoice) answerIcVoice.setVisibility(View.GONE);
            if (null != answerIcText) answerIcText.setVisibility(View.VISIBLE);
        } else {
            setToolbarTitle(R.string.ws_menu_text_voice);
            if (null != answerLabelYs) answerLabelYs.setText(R.string.ws_str_16);
            if (null != answerIcVoice) answerIcVoice.setVisibility(View.VISIBLE);
            if (null != answerIcText) answerIcText.setVisibility(View.GONE);
        }

        // 通过率详情点击
        View passRateInfo = findView(R.id.answer_tgl_what);
        if (null != passRateInfo) {
            // The dialog only shows the explanatory text: both callbacks passed to it have empty
            // bodies, so closing it changes no state.
            passRateInfo.setOnClickListener(v -> {
                showConfirmDialog(getResString(R.string.ws_str_42), getResString(R.string.ws_str_43), new Runnable() {
                    @Override
                    public void run() {
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // 上报事件
                if (getAnswerMethod() == AnswerMethod.TEXT) {
                    trackEvent("280021");
                } else {
                    trackEvent("210019");
                }
            });
        }
        // 开始答题
        View action = findView(R.id.answer_action);
        if (null != action) {
            action.setOnClickListener(v -> {
                // The method is passed on under the same "AnswerMethod" key this fragment reads,
                // so the question list receives the mode shown here.
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("AnswerMethod", getAnswerMethod());
                startFragment(WSQuestionListFragment.class, bundle2);
                // 上报事件
                if (getAnswerMethod() == AnswerMethod.TEXT) {
                    trackEvent("280022");
                } else {
                    trackEvent("210020");
                }
            });
        }
        // 我的回答
        View myAnswer = findView(R.id.answer_mine_action);
        if (null != myAnswer) {
            myAnswer.setOnClickListener(v -> {
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("AnswerMethod", getAnswerMethod());
                // Only VOICE opens the voice answer list; TEXT, or any other value, opens the text
                // answer list.
                startFragment(getAnswerMethod() == AnswerMethod.VOICE ? VoiceAnswerListFragment.class : TextAnswerListFragment.class, bundle2);
                // 上报事件
                if (getAnswerMethod() == AnswerMethod.TEXT) {
                    trackEvent("280023");
                } else {
                    trackEvent("210021");
                }
            });
        }

        // 隐藏数据容器
        View answerContainerA = findView(R.id.answer_container_a);
        // Both containers start hidden and are shown only by bindResult after a successful
        // response, so a pending, failed or offline request shows no figures.
        if (null != answerContainerA) answerContainerA.setVisibility(View.GONE);
        View answerContainerB = findView(R.id.answer_container_b);
        if (null != answerContainerB) answerContainerB.setVisibility(View.GONE);

        // The labels depend only on answerMethod, so they are filled before any data arrives.
        updateLabels();

        // 请求数据
        loadSummary();
    }

    private AnswerMethod getAnswerMethod() {
        return answerMethod;
    }

    // 加载答题概况数据
    public final void loadSummary() {
        // When no user status info is stored, no request is made, the loading indicator never
        // appears and the containers stay hidden.
        final SP sp = SP.getInstance();
        UserInfoResult.UserStatusInfo userStatusInfo = sp.getUserStatusInfo();
        if (null != userStatusInfo) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            // type is "1" for TEXT and "2" for anything else, so VOICE sends "2".
            params.put("type", getAnswerMethod() == AnswerMethod.TEXT ? "1" : "2");

            // onRequest and onWaiting show the loading indicator. onResponse and onFailure hide it
            // and pass the result, or null, into bindResult. onNoNetwork only hides it and leaves
            // the views as they were.
            request(AppCBSApi.class, "getAnswerSummary", params, new ApiCallback<AnswerSummaryResult>() {
                @Override
                public void onResponse(Call<AnswerSummaryResult> call, AnswerSummaryResult result) {
                    hideLoading();
                    showSummary(WSAnswerSummaryFragment.this, result);
                }

                @Override
                public void onFailure(Call<AnswerSummaryResult> call, Throwable t) {
                    hideLoading();
                    showSummary(WSAnswerSummaryFragment.this, null);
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

    // 设置视图内容
    public final void updateLabels() {
        TextView answerLabel0 = (TextView) findView(R.id.answer_label0);
        if (null != answerLabel0) {
            // The resource format is filled with a run of &nbsp entities and parsed by
            // Html.fromHtml, so the padding is kept as visible spacing instead of being collapsed
            // like plain spaces in HTML.
            answerLabel0.setText(Html.fromHtml(formatResString(R.string.ws_str_13, " &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ")));
        }
        TextView answerLabel = (TextView) findView(R.id.answer_label);
        if (null != answerLabel) {
            AnswerMethod method = getAnswerMethod();
            // The format arguments are fixed strings chosen by method. For VOICE, ws_str_14 gets
            // "2,699", "206,572" and "1.8亿"; for TEXT, ws_str_15 gets "3,089", "397,092" and
            // "1.2亿". Nothing here comes from the server response.
            answerLabel.setText(Html.fromHtml(formatResString(method == AnswerMethod.VOICE ? R.string.ws_str_14 : R.string.ws_str_15,
                    " &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ",
                    method == AnswerMethod.VOICE ? "2,699" : "3,089",
                    method == AnswerMethod.VOICE ? "206,572" : "397,092",
                    method == AnswerMethod.VOICE ? "1.8亿" : "1.2亿")));
        }
    }

    // 设置数据
    public static void showSummary(final WSAnswerSummaryFragment fragment, final AnswerSummaryResult result) {
        // Only delegates, so the fragment argument must be non-null or this throws
        // NullPointerException.
        fragment.bindResult(result);
    }

    // 设置视图内容
    public final void bindResult(final AnswerSummaryResult result) {
        View answerContainerA = findView(R.id.answer_container_a);
        View answerContainerB = findView(R.id.answer_container_b);

        // A null result from the failure path and a result whose isSuccess is false both fall into
        // the else branch, which hides the containers.
        if (null != result && result.isSuccess()) {
            if (null != answerContainerA) answerContainerA.setVisibility(View.VISIBLE);
            if (null != answerContainerB) answerContainerB.setVisibility(View.VISIBLE);

            // The labels are set again together with the figures; they still come only from
            // answerMethod, not from the result.
            updateLabels();

            AnswerMethod answerMethod = AnswerMethod.VOICE;

            TextView sy = (TextView) findView(R.id.answer_sy);
            if (null != sy) {
                // The profit value is wrapped in a coloured font tag before formatting, so only
                // that number is tinted; the answered count is inserted as it comes.
                sy.setText(Html.fromHtml(formatResString(R.string.ws_str_25, result.getCurrentDoctorAnsweredNum(), "<font color='#ff4400'>" + result.getAnswerProfit() + "</font>")));
            }

            TextView tgl = (TextView) findView(R.id.answer_tgl);
            if (null != tgl) {
                String passRate = result.getAnswerPassrate();
                // An empty or null pass rate leaves the layout's existing text. A value containing
                // "暂无" is drawn at 13sp and any other value at 21sp, so "85%" gets 21sp.
                if (!TextUtils.isEmpty(passRate)) {
                    tgl.setText(passRate);
                    tgl.setTextSize(TypedValue.COMPLEX_UNIT_SP, passRate.contains("暂无") ? 13 : 21);
                }
            }
            TextView cyth = (TextView) findView(R.id.answer_cyth);
            if (null != cyth) {
                String overRank = result.getOverRank();
                // Follows the same rule as the pass rate: empty keeps the old text, and a value
                // containing "暂无" is drawn at 13sp, otherwise 21sp.
                if (!TextUtils.isEmpty(overRank)) {
                    cyth.setText(overRank);
                    cyth.setTextSize(TypedValue.COMPLEX_UNIT_SP, overRank.contains("暂无") ? 13 : 21);
                }
            }
            TextView action = (TextView) findView(R.id.answer_action);
            if (null != action) {
                action.setText("开始答题");
            }
            TextView minAnswerCount = (TextView) findView(R.id.answer_mine_count);
            if (null != minAnswerCount) {
                String countString = result.getAnswerInvalidCount();
                // The badge shows only a non-empty count other than "0": "3" shows 3, while null,
                // "" or "0" hide it. The check compares strings, so "00" would still be shown.
                if (!TextUtils.isEmpty(countString) && !"0".equals(countString)) {
                    minAnswerCount.setText(countString);
                    minAnswerCount.setVisibility(View.VISIBLE);
                } else {
                    minAnswerCount.setVisibility(View.GONE);
                }
            }
        } else {
            // 隐藏数据容器
            if (null != answerContainerA) answerContainerA.setVisibility(View.GONE);
            if (null != answerContainerB) answerContainerB.setVisibility(View.GONE);
        }
    }
}
