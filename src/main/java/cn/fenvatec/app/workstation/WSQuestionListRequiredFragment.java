/*
 * Lists the questions assigned to the current doctor, paged through getQuestionListRequired. A
 * summary row sits on top when there are questions, and a single empty-state row appears when
 * there are none. Each refresh or load-more result also rebinds the top tip through SP and
 * re-requests the voice red-packet tip, while onRefreshStarted fetches the answer price shown in
 * the empty row. The list, counts and price are kept in fields that the adapter methods read, and
 * no rows appear until the first refresh finishes. Results from other fragments rebind the tip,
 * restart the list or forward an auth finish to SP.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.WebUrls;

public class WSQuestionListRequiredFragment extends BaseSimpleFragment<ActivityViewModel, QuestionListResult, QuestionListResult> {
    /**
     * False until the first refresh callback completes. While it is false, getItemCount returns 0,
     * so neither the summary row nor the empty row appears.
     */
    public boolean hasLoaded;
    public List<QuestionListResult.Question> questions = new ArrayList<>();
    public int page;
    /**
     * answerCount and answerProfit come from each successful list response and feed the summary
     * row. answerPrice comes from getAnswerSummary and feeds the empty-state row.
     */
    public String answerCount;
    public String answerPrice;
    public String answerProfit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The red-packet tip is requested once on creation, then again after every list result and
        // after some fragment results.
        loadRedPacketInfo();
    }

    @Override
    public void onRefreshStarted() {
        // The status fetch is given a null callback, so the price request below is built from
        // whatever status info SP holds at this point. If there is none, no price request is made.
        SP.getInstance().fetchUserStatus(this, null);
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        if (info != null) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", info.getDoctorId());
            params.put("type", "2");
            // The waiting, no-network and failure callbacks are empty, so those outcomes change
            // nothing here.
            request(AppCBSApi.class,
                    "getAnswerSummary",
                    params,
                    new ApiCallback<AnswerSummaryResult>() {
                @Override
                public void onRequest(Call<AnswerSummaryResult> call) {}

                @Override
                public void onWaiting(Call<AnswerSummaryResult> call) {}

                @Override
                public void onResponse(Call<AnswerSummaryResult> call, AnswerSummaryResult response) {
                    // Only a successful response replaces answerPrice, so a failed request keeps
                    // the earlier value.
                    if (response != null && response.isSuccess()) {
                        answerPrice = response.getAnswerPrice();
                    }
                }

                @Override
                public void onNoNetwork(Call<AnswerSummaryResult> call) {}

                @Override
                public void onFailure(Call<AnswerSummaryResult> call, Throwable t) {}
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_64);
        setToolbarBackEnabled(true);
        setListBackgroundColor(Color.WHITE);
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        // Reset so the list stays blank until this refresh answers, instead of briefly showing the
        // empty row.
        hasLoaded = false;
        startRefresh(false);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Status updates and hiding the auth tip both rebind the top tip and reload the red-packet
        // tip. Answer changes and finishing the voice answer screen reload the list. Either
        // auth-finish key is passed to SP.handleAuthFinish.
        if ("UpdateUserStatusInfoSuccess".equals(requestKey)) {
            setupAuthView();
            loadRedPacketInfo();
        } else if ("HideAuthingTip".equals(requestKey)) {
            setupAuthView();
            loadRedPacketInfo();
        } else if ("AnswerContentChanged".equals(requestKey)) {
            startRefresh(false);
        } else if ("FinishAnswerRequiredVoiceFragment".equals(requestKey)) {
            startRefresh(false);
        } else if ("AuthFinish".equals(requestKey) || "AuthFinish-Success".equals(requestKey)) {
            SP.getInstance().handleAuthFinish();
        }
    }

    @Override
    public void onLoadMoreSuccess(@NonNull Call<QuestionListResult> call, QuestionListResult body) {
        // The top tip and red-packet tip are refreshed on every load-more callback, even when the
        // body failed.
        setupAuthView();
        loadRedPacketInfo();

        if (body != null && body.isSuccess()) {
            // Each page overwrites the counts, and its questions are appended after the ones
            // already shown.
            answerCount = body.getAnswerCount();
            answerProfit = body.getAnswerProfit();
            List<QuestionListResult.Question> datas = body.getQuestionList();
            questions.addAll(datas);
        }
    }

    @Override
    public void onLoadMoreFailure(@NonNull Call<QuestionListResult> call, Throwable t) {
        // For example, a failed request for page 2 returns page to 1.
        page--;
    }

    @Override
    public void onRefreshSuccess(@NonNull Call<QuestionListResult> call, QuestionListResult body) {
        // Sets the header layout first, ahead of setupAuthView's lookups of the tip views by id.
        setHeaderLayout(R.layout.view_top_tip);
        setupAuthView();
        loadRedPacketInfo();

        if (body != null && body.isSuccess()) {
            answerCount = body.getAnswerCount();
            answerProfit = body.getAnswerProfit();
            // The old list is dropped only when the body is successful. A failed refresh keeps it
            // but still sets hasLoaded below.
            questions.clear();
            List<QuestionListResult.Question> datas = body.getQuestionList();
            questions.addAll(datas);
        }
        hasLoaded = true;
        // An empty list turns paging off, so only a refresh can bring questions back. Any
        // non-empty result turns paging on again.
        setLoadMoreEnabled(!questions.isEmpty());
    }

    @Override
    public int getItemCount() {
        // For example, 3 questions give 4 rows (the summary plus 3), no questions give 1 empty
        // row, and before the first refresh there are 0 rows.
        if (!hasLoaded) return 0;
        int size = questions.size();
        if (questions.size() > 0) size ++;// 统计布局
        if (size <= 0) size ++; // 空态
        return size;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int pos) {
        if (h instanceof QuestionHolder) {
            // Row 1 maps to questions index 0. An index outside the list binds null, which hides
            // the row.
            pos -= 1;// 减去统计布局
            QuestionListResult.Question question = (pos >= 0 && pos < questions.size())
                    ? questions.get(pos) : null;
            QuestionHolder holder = (QuestionHolder)h;
            holder.bindQuestion(question);
        } else if (h instanceof SummaryHolder) {
            SummaryHolder holder = (SummaryHolder)h;
            holder.bindSummary(answerCount, answerProfit);
        } else if (h instanceof EmptyHolder) {
            EmptyHolder holder = (EmptyHolder)h;
            holder.bindLabel(answerPrice);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // Row types are 1 for the summary at position 0, 2 for the empty state and 0 for a
        // question. These match the branches of onCreateViewHolder.
        if (questions.size() > 0 && pos == 0) return 1; // 统计布局
        if (questions.size() <= 0) return 2;// 空态
        return 0;
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        if (vt == 1) {// 统计布局
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.view_ws_question_sy_recycler_item, parent, false);
            // Each holder keeps the fragment through a SoftReference and checks it for null before
            // formatting strings or navigating.
            return new SummaryHolder(v, this);
        } else if (vt == 2) {// 空态
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.view_ws_question_required_empty_item, parent, false);
            return new EmptyHolder(v, this);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.view_ws_question_required_item, parent, false);
            return new QuestionHolder(v, this);
        }
    }

    @Override
    public Call<QuestionListResult> createRefreshCall() {
        // Returns null when SP has no user status, so no request is built. Otherwise page is reset
        // to 1 before the call is made.
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance().getUserStatusInfo();
        if (statusInfo != null) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("page", String.valueOf(page));
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getQuestionListRequired", params, false);
        }
        return null;
    }

    @Override
    public Call<QuestionListResult> createLoadMoreCall() {
        // As with refresh, this returns null without user status, and page is left unchanged in
        // that case.
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance().getUserStatusInfo();
        if (statusInfo != null) {
            // Like the notice list, onLoadMoreFailure rolls page back, so a failure asks for the
            // same page again.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("page", String.valueOf(page));
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getQuestionListRequired", params, false);
        }
        return null;
    }

    public static class SummaryHolder extends BaseSimpleFragment.SimpleViewHolder {
        public SoftReference<BaseFragment> fragment;
        public TextView summaryView;

        public SummaryHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView);
            // The SoftReference lets the holder outlive the fragment without keeping it reachable.
            // bindSummary reads it once per bind.
            this.fragment = new SoftReference<>(fragment);
            summaryView = itemView.findViewById(R.id.answer_sy);
        }

        /**
         * sum is answerCount and acc is answerProfit, as passed by onBindViewHolder. The text is
         * written only when both are non-empty, so otherwise the row keeps its earlier text.
         */
        public void bindSummary(String sum, String acc) {
            BaseFragment fragment = this.fragment.get();
            if (fragment != null) {
                if (summaryView != null && !TextUtils.isEmpty(sum) && !TextUtils.isEmpty(acc)) {
                    summaryView.setText(fragment.formatResString(R.string.ws_str_31, sum, acc));
                }
            }
        }
    }

    public static class EmptyHolder extends BaseSimpleFragment.SimpleViewHolder {
        public SoftReference<BaseFragment> fragment;
        public TextView labelView;
        public TextView actionView;

        public EmptyHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView);
            this.fragment = new SoftReference<>(fragment);
            labelView = itemView.findViewById(R.id.label_a);
            TextView v;
            v = itemView.findViewById(R.id.label_action);
            actionView = v;
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFragment fragment = EmptyHolder.this.fragment == null ? null : EmptyHolder.this.fragment.get();
                        if (fragment != null) {
                            Bundle bundle = new Bundle();
                            // Opens WSQuestionListFragment with the voice answer method selected.
                            bundle.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                            fragment.startFragment(WSQuestionListFragment.class, bundle);
                            fragment.trackEvent("g_0012");
                        }
                    }
                });
            }
        }

        public void bindLabel(String price) {
            BaseFragment fragment = this.fragment.get();
            if (fragment != null) {
                // A missing price or a cleared fragment leaves the label untouched.
                if (labelView != null && !TextUtils.isEmpty(price)) {
                    labelView.setText(fragment.formatResString(R.string.ws_str_66, price));
                }
            }
        }
    }

    public static class QuestionHolder extends BaseSimpleFragment.SimpleViewHolder {
        public SoftReference<BaseFragment> fragment;

        public QuestionHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView);
            this.fragment = new SoftReference<>(fragment);
        }

        /**
         * Called with the question read back from the row's tag. Does nothing once the fragment
         * has been cleared.
         */
        public final void openDetail(QuestionListResult.Question question) {
            BaseFragment fragment = this.fragment.get();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("QuestionId", question.getId());
                bundle.putString("QuestionName", question.getTitle());
                bundle.putString("SeekCount", question.getSeekCount());
                bundle.putString("Content", question.getContent());
                fragment.startFragment(WSAnswerRequiredDetailFragment.class, bundle);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindQuestion(QuestionListResult.Question question) {
            if (question == null) {
                // INVISIBLE keeps the row's space in the layout while hiding it.
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // The click handler reads the question back from this keyed tag on the clicked
                // view.
                itemView.setTag(R.id.id_question, question);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionListResult.Question question =
                                (QuestionListResult.Question)v.getTag(R.id.id_question);
                        openDetail(question);
                        BaseFragment fragment = QuestionHolder.this.fragment.get();
                        if (fragment != null) fragment.trackEvent("g_0002");
                    }
                });

                BaseFragment fragment = this.fragment.get();
                TextView item_label_a = itemView.findViewById(R.id.item_label_a);
                // Labels are formatted only while the fragment is still reachable. Otherwise they
                // keep their earlier text.
                if (item_label_a != null && fragment != null) {
                    item_label_a.setText(fragment.formatResString(R.string.ws_str_6, question.getSeekCount()));
                }
                ImageView item_icon = itemView.findViewById(R.id.item_icon);
                if (item_icon != null) {
                    int icon;
                    // Answer status 0 selects the hot icon, and any other status selects the
                    // recommend icon.
                    if (question.getAnswerStatus() == 0) {
                        icon = R.drawable.question_list_item_hot;
                    } else {
                        icon = R.drawable.question_list_item_recommend;
                    }
                    item_icon.setBackgroundResource(icon);
                }
                TextView item_text = itemView.findViewById(R.id.item_text);
                if (item_text != null) {
                    item_text.setText(question.getTitle());
                }
                TextView item_label_b = itemView.findViewById(R.id.item_label_b);
                if (item_label_b != null && fragment != null) {
                    item_label_b.setText(fragment.formatResString(R.string.ws_str_33, question.getAnswerCount()));
                }
            }
        }
    }

    public final void setupAuthView() {
        View auth_tip_container = findView(R.id.auth_container);
        TextView auth_tip_message = findView(R.id.auth_tip);
        TextView auth_tip_link = findView(R.id.auth_goto);
        ImageView auth_tip_close = findView(R.id.auth_close);

        SP sp = SP.getInstance();
        sp.bindTopTip(this, auth_tip_container, auth_tip_message, auth_tip_link, auth_tip_close,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view's tag chooses the action. Auth opens the auth page,
                        // SetBankCard opens the bank card page with a user refresh, and any other
                        // tag does nothing.
                        String tag = (String)v.getTag();
                        if ("Auth".equals(tag)) {
                            SimpleWebFragment.launchWebPageFrom(WSQuestionListRequiredFragment.this, WebUrls.AUTH_URL);
                            trackEvent("210011");
                        } else if ("SetBankCard".equals(tag)) {
                            SimpleWebFragment.launchWebPageAndRefreshUserFrom(WSQuestionListRequiredFragment.this, WebUrls.BANK_CARD_URL);
                            trackEvent("210013");
                        }
                    }
                });
    }

    public final void loadRedPacketInfo() {
        Map<String, String> params = new HashMap<>();
        // Requests the red-packet tip for voice answers. Only a successful response reaches
        // showRedPacketTip; every other outcome is ignored.
        params.put("type", "voice");
        request(AppCBSApi.class, "getQuestionRedPacketInfos", params, new ApiCallback<RedPacketResult>() {
            @Override
            public void onRequest(Call<RedPacketResult> call) { }
            @Override
            public void onWaiting(Call<RedPacketResult> call) { }
            @Override
            public void onResponse(Call<RedPacketResult> call, RedPacketResult response) {
                if (response != null && response.isSuccess()) {
                    showRedPacketTip(response.getRedPacketTip());
                }
            }
            @Override
            public void onNoNetwork(Call<RedPacketResult> call) { }
            @Override
            public void onFailure(Call<RedPacketResult> call, Throwable t) { }
        });
    }

    public final void showRedPacketTip(String tip) {
        // An empty or null tip returns early, leaving the top tip as setupAuthView last bound it.
        if (TextUtils.isEmpty(tip)) return;
        View auth_tip_container = findView(R.id.auth_container);
        TextView auth_tip_message = findView(R.id.auth_tip);
        TextView auth_tip_link = findView(R.id.auth_goto);
        ImageView auth_tip_close = findView(R.id.auth_close);
        SP sp = SP.getInstance();
        // Binds the same tip views as setupAuthView, with the red-packet text and no click
        // handler.
        sp.bindTopTipWithMessage(this, auth_tip_container,
                auth_tip_message, auth_tip_link, auth_tip_close,
                tip, null);
    }
}
