/*
 * Shows the questions that match one confirmed disease keyword and lets the doctor answer them by
 * voice or by text. onContentViewCreated reads the disease and answer method from the arguments,
 * then builds the toolbar, the menu and the search field, and starts a refresh. createRefreshCall
 * and createLoadMoreCall build the page request from the stored user status and the disease. Their
 * results replace or extend questionList, which is the adapter's only data. In voice mode the
 * fragment listens to ConsultationTimer, and each tick counts down time-limited questions and
 * drops the expired ones.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AnswerUseHelper;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.WebUrls;

/**
 * 提问搜索结果碎片-已搜索并确认了某个关键字之后
 */
public class WSQuestionSearchListFragment extends BaseSimpleFragment<ActivityViewModel, QuestionListResult, QuestionListResult> implements ConsultationTimerListener {
    //病症
    public SearchDiseResult.Dise dise;
    //分页页码
    public int page = 1;

    /**
     * Backing list for the adapter, since getItemCount returns its size. A refresh replaces it, a
     * load-more appends to it, and removeExpiredQuestions and removeQuestion shrink it.
     */
    public List<QuestionListResult.Question> questionList = new ArrayList<>();

    /**
     * Defaults to VOICE and is overwritten from the arguments. It chooses the API method name, the
     * toolbar menu, the item icon, what a tap does, and whether the countdown timer is used.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    //是否有提示信息
    public boolean hasAlertMsg = false;

    /**
     * The flag is true only when the result has a showAlertMsg object with non-empty content.
     * onMenuItemClick reads it to choose between the two text-guide pages.
     */
    public final void updateAlertState(QuestionListResult mQuestionListBean) {
        hasAlertMsg = mQuestionListBean.getShowAlertMsg() != null && !TextUtils.isEmpty(mQuestionListBean.getShowAlertMsg().getContent());
    }

    /**
     * Runs once per timer tick. Only questions with is_jingbian == 1 and has_expried_time == 1
     * count down, by one per call. For example, a stored length of 5 becomes 4, while a length of
     * 1 reaches 0 and the question is removed. Ids are collected first and removed in a second
     * loop, because removing from questionList inside the for-each would throw
     * ConcurrentModificationException.
     */
    public synchronized void removeExpiredQuestions() {
        List<String> questionIds = new ArrayList<>();
        for (QuestionListResult.Question question : questionList) {
            if (question.getIs_jingbian() == 1 && question.getHas_expried_time() == 1) {
                int end_time_length = question.getEnd_time_length() - 1;
                if (end_time_length <= 0) {
                    questionIds.add(question.getId());
                } else {
                    question.setEnd_time_length(end_time_length);
                }
            }
        }
        for (String id : questionIds) {
            removeQuestion(id);
        }

        // Rebinds every remaining row so the decremented lengths show in the countdown text. This
        // touches the adapter, so it must run on the UI thread; onTick arranges that.
        this.getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreSuccess(Call<QuestionListResult> call, QuestionListResult result) {
        // Appends only when the result is non-null and successful. A null question list adds
        // nothing.
        if (result != null && result.isSuccess()) {
            final List<QuestionListResult.Question> list = result.getQuestionList();
            if (list != null) {
                this.questionList.addAll(list);
            }
        }
    }

    @Override
    public void onLoadMoreFailure(Call<QuestionListResult> call, Throwable throwable) {
        // createLoadMoreCall increments page before sending the request. Stepping it back on
        // failure makes the next attempt ask for the same page: page 2 becomes 3 for the request,
        // then returns to 2 when the request fails.
        page--;
    }

    @Override
    public void onRefreshSuccess(Call<QuestionListResult> call, QuestionListResult result) {
        // A refresh replaces the whole list instead of appending. A successful result with a null
        // list leaves the list empty, and the alert flag is recomputed from the same result.
        if (result != null && result.isSuccess()) {
            final List<QuestionListResult.Question> list = result.getQuestionList();
            this.questionList.clear();
            if (list != null) {
                this.questionList.addAll(list);
            }
            result.getFreeCount();
            updateAlertState(result);
        }
    }

    /**
     * Removes only the first question whose id equals questionId and does nothing when none
     * matches. After removal, getItemCount is the new size, so the range notification covers every
     * row from i onward. For example, removing index 2 from five rows notifies removal at 2 and
     * then a change over (2, 4).
     */
    public final void removeQuestion(String questionId) {
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).getId().equals(questionId)) {
                questionList.remove(i);
                this.getRecyclerView().getAdapter().notifyItemRemoved(i);
                this.getRecyclerView().getAdapter().notifyItemRangeChanged(i, getItemCount());
                return;
            }
        }
    }

    /**
     * Fills the toolbar search field with the disease name. Tapping the search action opens the
     * input screen with the current disease and answer method, and finish() closes this list.
     */
    public final void setupSearchView() {
        TextView searchText = (TextView) findView(R.id.search_text);
        if (searchText != null && dise != null) {
            searchText.setText(dise.getName());
        }

        View searchAction = findView(R.id.search_action);
        if (searchAction != null) {
            searchAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Dise", dise);
                    bundle.putSerializable("AnswerMethod", answerMethod);
                    startFragment(WSQuestionSearchInputFragment.class, WSQuestionSearchInputActivity.class, bundle);
                    finish();
                }
            });
        }
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        // Each guide item opens its web page and sends its event code to trackEvent. The text
        // guide uses the alert page when the last refresh carried an alert message.
        if (itemId == R.id.menu_id_voice_guide) {
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.VOICE_ANSWER_GUIDE_URL);
            trackEvent("210006");
        }
        if (itemId == R.id.menu_id_text_guide) {
            SimpleWebFragment.launchWebPageFrom(this, hasAlertMsg ? WebUrls.TEXT_ANSWER_GUIDE_ALERT_URL : WebUrls.TEXT_ANSWER_GUIDE_URL);
            trackEvent("280006");
        }
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Returns 1, the tip row, only when the user status is 6, the mode is TEXT and position is at
     * or beyond the list size. Every other case returns 0, the question row.
     */
    @Override
    public int getItemViewType(int position) {
        UserInfoResult.UserStatusInfo usi = SP.getInstance().getUserStatusInfo();
        if (usi != null && usi.getUserStatus() == 6) {
            if (answerMethod == AnswerMethod.VOICE) {
                return 0;
            } else if (answerMethod == AnswerMethod.TEXT) {
                return position < questionList.size() ? 0 : 1;
            }
        }
        return 0;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        // Another screen posting the "RefreshQuestionList" result key makes this list reload from
        // page 1.
        if ("RefreshQuestionList".equals(requestKey)){
            startRefresh(false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder vh = (SearchViewHolder) holder;
            final AnswerMethod answerMethod = this.answerMethod;
            final QuestionListResult.Question question = questionList.get(position);
            // When there is no disease, the keyword id is an empty string. It travels through bind
            // into the item tag and on to both answer paths.
            final String keywordId = this.dise == null ? "" : String.valueOf(this.dise.getId());
            vh.bind(answerMethod, question, keywordId);
        } else if (holder instanceof TipViewHolder) {
            TipViewHolder vh = (TipViewHolder) holder;
            vh.bindTip();
        }
    }

    /**
     * Increments page before building the request, so the first load-more after a refresh asks for
     * page 2. The API method depends on the answer mode. Without user status info or a disease,
     * the call falls back to the base class and page stays unchanged.
     */
    @Override
    public Call<QuestionListResult> createLoadMoreCall() {
        final UserInfoResult.UserStatusInfo usi = SP.getInstance().getUserStatusInfo();
        if (usi != null && dise != null) {
            ++page;
            Map<String, String> map = new HashMap<>();
            map.put("doctor_id", usi.getDoctorId());
            map.put("keyword_id", String.valueOf(dise.getId()));
            map.put("page", String.valueOf(page));
            final String methodName = answerMethod == AnswerMethod.TEXT
                    ? "getSearchTextQuestionList" : "getSearchQuestionList";
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, methodName, map, false);
        }
        return super.createLoadMoreCall();
    }

    @Override
    public Call<QuestionListResult> createRefreshCall() {
        final UserInfoResult.UserStatusInfo usi = SP.getInstance().getUserStatusInfo();
        if (usi != null && dise != null) {
            // Resetting page to 1 makes the next load-more continue from page 2 of this new result
            // set.
            page = 1;
            Map<String, String> map = new HashMap<>();
            map.put("doctor_id", usi.getDoctorId());
            map.put("keyword_id", String.valueOf(dise.getId()));
            map.put("page", String.valueOf(page));
            final String methodName = answerMethod == AnswerMethod.TEXT
                    ? "getSearchTextQuestionList" : "getSearchQuestionList";
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, methodName, map, false);
        }
        return super.createRefreshCall();
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the tip layout. Every other type, including 0, gets a question
        // row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.view_ws_question_tip_recycler_item, parent, false);
            return new TipViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.view_ws_question_search_recycler_item, parent, false);
            return new SearchViewHolder(view);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // The arguments are read first because the menu, the search field text and the timer
        // registration below all depend on dise and answerMethod. A missing AnswerMethod falls
        // back to VOICE.
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarVisible(true);

        //[Get arguments]
        final Bundle arguments = getArguments();
        if (arguments != null) {
            dise = arguments.getParcelable("Dise");
            answerMethod = (AnswerMethod) arguments.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
        }

        //[Menu]
        if (answerMethod == AnswerMethod.TEXT) {
            setToolbarMenu(R.menu.menu_text_answer_guide_label);
        } else {
            setToolbarMenu(R.menu.menu_voice_answer_guide_label);
        }

        //[View]
        View searchBar = LayoutInflater.from(getActivity()).inflate(R.layout.view_ws_toolbar_search_simple, getToolbar(), false);
        setToolbarCustomView(searchBar);
        setupSearchView();

        //[Content]
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setRefreshEnabled(true);
        // Only pull-to-refresh is enabled here, so the list starts with the first page that the
        // refresh returns.
        setLoadMoreEnabled(false);

        //[Empty]
        setEmptyLayout(R.layout.view_question_search_no_data);

        //[Refresh]
        startRefresh(false);

        // Registration uses the same VOICE check as removal in onDestroyView, so each added
        // listener is removed again.
        if (answerMethod == AnswerMethod.VOICE){
            ConsultationTimer.getInstance().addListener(this);
        }
    }

    @Override
    public void onTick() {
        // Timer ticks are moved onto the UI thread, because removeExpiredQuestions changes the
        // list and notifies the adapter.
        if (answerMethod == AnswerMethod.VOICE){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeExpiredQuestions();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (answerMethod == AnswerMethod.VOICE){
            ConsultationTimer.getInstance().removeListener(this);
        }
    }

    @Override
    public void updateEmptyView(View emptyView) {
        // The empty text names the searched disease. It is set only when the list is empty and a
        // disease is known.
        if (getItemCount() <= 0) {
            if (dise != null) {
                setEmptyText(formatResString(R.string.tip_text_k, dise.getName()), R.id.no_data_tip);
            }
        }
    }

    /**
     * Holder for view type 1. bindTip sets nothing, so the row shows its layout as inflated.
     */
    public static class TipViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public TipViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTip() {

        }
    }

    /**
     * 搜索到的问题-视图
     */
    public static class SearchViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        /**
         * The icons are loaded once per holder, and their bounds are set to the intrinsic size
         * because setCompoundDrawables draws a drawable only within the bounds it already has.
         */
        public Drawable micIcon;
        public Drawable listIcon;
        public TextView countdownView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            micIcon = itemView.getResources().getDrawable(R.drawable.ws_mic);
            micIcon.setBounds(0, 0, micIcon.getIntrinsicWidth(), micIcon.getIntrinsicHeight());
            listIcon = itemView.getResources().getDrawable(R.drawable.text_list);
            listIcon.setBounds(0, 0, listIcon.getIntrinsicWidth(), listIcon.getIntrinsicHeight());
            countdownView = (TextView) itemView.findViewById(R.id.tv_question_search_countdown);
        }

        /**
         * Passes the question id, title, keyword id, seek count, voice hint and the question
         * itself to AnswerUseHelper. If the holder has no fragment, nothing happens and no event
         * is tracked.
         */
        public final void voiceAnswer(QuestionListResult.Question question, String keywordId) {
            BaseFragment baseFragment = getFragment();
            if (baseFragment != null) {
                AnswerUseHelper.startVoiceAnswer(baseFragment, question.getId(), question.getTitle(), keywordId, question.getSeekCount(), question.getVoiceHintMsg(), question);

                baseFragment.trackEvent("210005");
            }
        }

        /**
         * The word limits, the isBest flag and the hint are added only when is_ask_2_editor is 1,
         * so isBest is 1 whenever it is present. The text answer screen runs in ResizeActivity.
         */
        public final void textAnswer(QuestionListResult.Question question, String keywordId) {
            BaseFragment baseFragment = getFragment();
            if (baseFragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("QuestionId", question.getId());
                bundle.putString("QuestionName", question.getTitle());
                bundle.putString("KeywordId", keywordId);
                bundle.putString("SeekCount", question.getSeekCount());
                if (question.getIs_ask_2_editor() == 1) {
                    bundle.putInt("minNum", question.getMin_words_num());
                    bundle.putInt("maxNum", question.getMax_words_num());
                    bundle.putInt("isBest", question.getIs_ask_2_editor());
                    bundle.putString("hintMsg", question.getAlter_msg());
                }
                baseFragment.startFragment(WSAnswerWithTextFragment.class, ResizeActivity.class, bundle);

                baseFragment.trackEvent("280005");
            }
        }

        /**
         * Asks the server whether the question can still take a text answer, and runs then only on
         * a successful result. The doctor id is left out when no user status is stored. The
         * loading indicator is shown on request and while waiting, and hidden on response or
         * failure. A null result and a failure both show the generic network error, an
         * unsuccessful result shows the server's message, and onNoNetwork does nothing.
         */
        public final void checkTextQuestion(QuestionListResult.Question question, Runnable then) {
            final BaseFragment baseFragment = getFragment();
            if (baseFragment != null && question != null) {
                Map<String, String> map = new HashMap<>();
                map.put("question_id", String.valueOf(question.getId()));
                UserInfoResult.UserStatusInfo usi = SP.getInstance().getUserStatusInfo();
                if (usi != null) {
                    map.put("doctor_id", usi.getDoctorId());
                }
                baseFragment.request(AppCBSApi.class, "checkTextQuestion", map, new ApiCallback<CheckTextQuestionResult>() {
                    @Override
                    public void onRequest(Call<CheckTextQuestionResult> call) {
                        final BaseFragment bf = getFragment();
                        if (bf != null) {
                            bf.showLoading();
                        }
                    }

                    @Override
                    public void onResponse(Call<CheckTextQuestionResult> call, CheckTextQuestionResult result) {
                        final BaseFragment bf = getFragment();
                        if (bf != null) {
                            bf.hideLoading();
                            if (result != null && result.isSuccess()) {
                                if (then != null) {
                                    then.run();
                                }
                            } else {
                                if (result == null) {
                                    bf.toast(bf.getResString(R.string.error_network_error_tip));
                                } else {
                                    bf.toast(result.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckTextQuestionResult> call, Throwable t) {
                        final BaseFragment bf = getFragment();
                        if (bf != null) {
                            bf.hideLoading();
                            bf.toast(bf.getResString(R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onNoNetwork(Call<CheckTextQuestionResult> call) {

                    }

                    @Override
                    public void onWaiting(Call<CheckTextQuestionResult> call) {
                        final BaseFragment bf = getFragment();
                        if (bf != null) {
                            bf.showLoading();
                        }
                    }
                });
            }
        }

        /**
         * The question, keyword id and answer method are stored as tags on the item view, and the
         * click listener reads them back from the tapped view. A recycled row therefore acts on
         * whatever was bound to it last. In voice mode a tap starts answering at once, while in
         * text mode the server check must pass first.
         */
        @SuppressLint("SetTextI18n")
        public void bind(AnswerMethod answerMethod, QuestionListResult.Question question, String keywordId) {
            if (question != null) {
                itemView.setTag(R.id.id_question, question);
                itemView.setTag(R.id.id_question_keyword_id, keywordId);
                itemView.setTag(R.id.id_answer_method, answerMethod);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final QuestionListResult.Question question = (QuestionListResult.Question) v.getTag(R.id.id_question);
                        final String keywordId = (String) v.getTag(R.id.id_question_keyword_id);
                        final AnswerMethod answerMethod = (AnswerMethod) v.getTag(R.id.id_answer_method);
                        if (answerMethod == AnswerMethod.VOICE) {
                            voiceAnswer(question, keywordId);
                        } else if (answerMethod == AnswerMethod.TEXT) {
                            checkTextQuestion(question, new Runnable() {
                                @Override
                                public void run() {
                                    textAnswer(question, keywordId);
                                }
                            });
                        }
                    }
                });

                TextView tv = (TextView) itemView.findViewById(R.id.item_text);
                if (tv != null) {
                    if (answerMethod == AnswerMethod.TEXT) {
                        tv.setCompoundDrawables(listIcon, null, null, null);
                    } else {
                        tv.setCompoundDrawables(micIcon, null, null, null);
                    }
                    tv.setText(question.getTitle());
                }

                // The description line is always hidden in this list.
                final TextView desc = (TextView) itemView.findViewById(R.id.item_desc);
                if (desc != null) {
                    desc.setVisibility(View.GONE);
                }
                final TextView rmb = (TextView) itemView.findViewById(R.id.rmb_label);
                if (rmb != null) {
                    // The label is "+", then the currency string, then the question amount.
                    rmb.setText("+" + rmb.getResources().getString(R.string.rmb) + question.getAmount());
                }

                // The countdown shows only for time-limited questions with a positive remaining
                // length. This is the same value that removeExpiredQuestions lowers by one on each
                // tick. The length is formatted with formatDurationCn, and when it is not positive
                // the view is hidden, so a recycled row never keeps an old countdown.
                if ((question.getIs_jingbian() == 1)
                        && (question.getHas_expried_time() == 1 && question.getEnd_time_length() > 0)) {
                    countdownView.setText(String.format("%s后到期", TimeUtil.TimeFormatter.formatDurationCn((question.getEnd_time_length()))));
                    countdownView.setVisibility(View.VISIBLE);
                } else {
                    countdownView.setVisibility(View.GONE);
                }
            }
        }
    }
}
