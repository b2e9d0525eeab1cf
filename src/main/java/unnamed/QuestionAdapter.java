/*
 * RecyclerView adapter that shows a header row followed by one row per question and sends a tap on
 * a question to a text answer screen or, after a server check, to a voice answer. The header
 * exists only when the list is non-empty, so adapter position p shows questions[p − 1]. The host
 * fragment is kept by soft reference and copied into each holder at creation; holders use it for
 * text formatting, navigation, requests and event tracking, and skip that work once it is cleared.
 * Each removeExpiredQuestions call counts timed questions down by one and drops those reaching
 * zero.
 */
package unnamed;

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
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.CheckVoiceVideoAuthResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.workstation.WSAnswerWithTextFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter implements FragmentAttachable {
    /**
     * Starts empty, so holders created before setFragment keep a null fragment and skip all
     * fragment-dependent work.
     */
    public SoftReference<BaseFragment> fragmentRef = new SoftReference<>(null);
    /**
     * Owned by the adapter; setData refills this list instead of adopting the caller's.
     */
    public List<QuestionListResult.Question> questions = new ArrayList<>();
    public String keywordId;   //关键字Id
    public String firstText;
    public String secondText;
    /**
     * Copied into each question row's tag on bind and decides which answer path a tap takes.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE; //回答方式

    @Override
    public void setFragment(BaseFragment fragment) {
        // Only holders created after this call see the new fragment, because each holder captures
        // it once in its constructor.
        fragmentRef = new SoftReference<>(fragment);
    }

    //判断是否存在精编提问过期的项，如果存在，去掉过期的，并刷新adapter
    public synchronized void removeExpiredQuestions() {
        // Ids are collected first because removing from questions during the for-each loop would
        // throw ConcurrentModificationException.
        List<String> removeList = new ArrayList<>();
        for (QuestionListResult.Question question : questions) {
            if (question.getIs_jingbian() == 1 && question.getHas_expried_time() == 1) {
                int timeLength = question.getEnd_time_length();
                // One unit per call: a remaining length of 1 becomes 0 and the question is
                // removed, while 5 is stored back as 4.
                timeLength--;
                if (timeLength <= 0) {
                    removeList.add(question.getId());
                } else {
                    question.setEnd_time_length(timeLength);
                }
            }
        }

        for (String id : removeList) {
            removeQuestion(id);
        }

        // Full refresh so the countdown text of every remaining row is rebound with its new value.
        notifyDataSetChanged();
    }

    public final void removeQuestion(String id) {
        // Only the first question with a matching id is removed; an unknown id changes nothing.
        for (int i = 0; i < questions.size(); i++) {
            QuestionListResult.Question question = questions.get(i);
            if (question.getId().equals(id)) {
                questions.remove(question);
                // Offset by one because adapter position 0 is the header.
                notifyItemRemoved(i + 1);
                // Rebinds the rows from the removed position on so holders pick up their shifted
                // indices.
                notifyItemRangeChanged(i + 1, getItemCount());
                return;
            }
        }
    }

    public void setData(AnswerMethod answerMethod, List<QuestionListResult.Question> questions, String firstText, String secondText, int currentLabelIndex, String keywordId) {
        this.answerMethod = answerMethod;
        this.keywordId = keywordId;
        // A null argument leaves the list empty, which also removes the header row.
        this.questions.clear();
        if (null != questions) {
            this.questions.addAll(questions);
        }
        this.firstText = firstText;
        this.secondText = secondText;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one header row when any question exists: 3 questions give 4 rows, none gives 0.
        int size = questions.size();
        if (questions.size() > 0) {
            size += 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the header; every other position is a question row of type 0.
        if (questions.size() > 0 && position == 0) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            // Subtract the header; an out-of-range index binds null, which hides the row.
            int i = position - 1;
            QuestionListResult.Question question = null;
            if (i >= 0 && i < this.questions.size())
                question = this.questions.get(i);
            ((QuestionViewHolder) holder).bind(answerMethod, question, keywordId);
        } else if (holder instanceof SyViewHolder) {
            SyViewHolder viewHolder = (SyViewHolder) holder;
            viewHolder.bind(firstText, secondText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the fragment current at creation and wraps it in its own soft
        // reference.
        if (viewType == 2) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ws_question_sy_recycler_item, parent, false);
            return new SyViewHolder(viewItem, fragmentRef.get());
        } else {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ws_question_recycler_item, parent, false);
            return new QuestionViewHolder(viewItem, fragmentRef.get());
        }
    }

    /**
     * Header row that fills one text view from a two-argument format string.
     */
    public static class SyViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> fragmentRef;
        public TextView answerSyText;

        public void bind(String firstText, String secondText) {
            BaseFragment fragment = fragmentRef.get();
            // If either text is empty or the fragment is gone, the previous text is left as it
            // was.
            if (null != fragment && null != answerSyText && !TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText)) {
                answerSyText.setText(fragment.formatResString(cn.fenvatec.app.R.string.ws_str_31, firstText, secondText));
            }
        }

        public SyViewHolder(View itemView, BaseFragment fragment) {
            super(itemView);
            this.fragmentRef = new SoftReference<>(fragment);
            answerSyText = itemView.findViewById(R.id.answer_sy);
        }
    }

    /**
     * Question row showing seek count, title with a status icon, answer count and an optional
     * expiry countdown.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> fragmentRef;
        public Drawable recommendDrawable;
        public Drawable hotDrawable;
        public TextView countdownView; //倒计时标签

        public QuestionViewHolder(View itemView, BaseFragment fragment) {
            super(itemView);
            fragmentRef = new SoftReference<>(fragment);
            // Bounds are set here because setCompoundDrawables draws a drawable with its existing
            // bounds, which start empty.
            this.recommendDrawable = itemView.getResources().getDrawable(R.drawable.question_list_item_recommend);
            this.recommendDrawable.setBounds(0, 0, recommendDrawable.getIntrinsicWidth(), recommendDrawable.getIntrinsicHeight());

            this.hotDrawable = itemView.getResources().getDrawable(R.drawable.question_list_item_hot);
            this.hotDrawable.setBounds(0, 0, hotDrawable.getIntrinsicWidth(), hotDrawable.getIntrinsicHeight());
            countdownView = itemView.findViewById(R.id.tv_question_countdown);
        }

        @SuppressLint("SetTextI18n")
        public void bind(AnswerMethod answerMethod, QuestionListResult.Question question, String keywordId) {
            if (null == question) {
                // INVISIBLE keeps the row's space while hiding its content.
                this.itemView.setVisibility(View.INVISIBLE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                // The click listener reads these tags, so a tap always acts on the question last
                // bound to this view.
                this.itemView.setTag(R.id.id_question, question);
                this.itemView.setTag(R.id.id_question_keyword_id, keywordId);
                this.itemView.setTag(R.id.id_answer_method, answerMethod);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionListResult.Question question = (QuestionListResult.Question) v.getTag(R.id.id_question);
                        String keywordId = (String) v.getTag(R.id.id_question_keyword_id);
                        AnswerMethod answerMethod = (AnswerMethod) v.getTag(R.id.id_answer_method);
                        // Voice needs the server auth check first, text opens directly, and any
                        // other method ignores the tap.
                        if (answerMethod == AnswerMethod.VOICE) {
                            checkVoiceAuthAndAnswer(QuestionViewHolder.this, question, keywordId);
                        } else if (answerMethod == AnswerMethod.TEXT) {
                            answerByText(QuestionViewHolder.this, question, keywordId);
                        }
                    }
                });

                BaseFragment fragment = fragmentRef.get();

                TextView labelA = this.itemView.findViewById(R.id.item_label_a);
                // Both count labels need the fragment for formatting; without it they keep
                // whatever text they had.
                if (null != labelA && null != fragment) {
                    String rtk = question.getSeekCount();
                    labelA.setText(fragment.formatResString(cn.fenvatec.app.R.string.ws_str_6, rtk));
                }

                //2、问题内容
                TextView textView = this.itemView.findViewById(R.id.item_text);
                if (null != textView) {
                    int answerStatus = question.getAnswerStatus();
                    // Answer status 0 shows the hot icon; any other status shows the recommend
                    // icon.
                    textView.setCompoundDrawables(answerStatus == 0 ? this.hotDrawable : recommendDrawable, null, null, null);
                    textView.setText(question.getTitle());
                }

                //3、回答数
                TextView labelB = this.itemView.findViewById(R.id.item_label_b);
                if (null != labelB && null != fragment) {
                    labelB.setText(fragment.formatResString(cn.fenvatec.app.R.string.ws_str_33, question.getAnswerCount()));
                }

                //4、倒计时
                if (question.getIs_jingbian() == 1 && question.getHas_expried_time() == 1) {
                    if (question.getEnd_time_length() > 0) {
                        countdownView.setText(String.format("%s后过期", TimeUtil.TimeFormatter.formatDurationCn(question.getEnd_time_length())));
                        countdownView.setVisibility(View.VISIBLE);
                    } else {
                        countdownView.setVisibility(View.GONE);
                    }
                } else {
                    countdownView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Static forwarders used by the click listener and the auth callback; each calls the
         * matching instance method on the given holder.
         */
        public static void checkVoiceAuthAndAnswer(QuestionViewHolder self, QuestionListResult.Question question, String keywordId) {
            self.checkVoiceAuth(question, keywordId);
        }

        public static void answerByText(QuestionViewHolder self, QuestionListResult.Question question, String keywordId) {
            self.startTextAnswer(question, keywordId);
        }

        public static void startVoiceAnswer(QuestionViewHolder self, QuestionListResult.Question question, String keywordId) {
            self.launchVoiceAnswer(question, keywordId);
        }

        //跳转文字回答页面
        public final void startTextAnswer(QuestionListResult.Question question, String keywordId) {
            // A cleared fragment reference makes the tap do nothing.
            BaseFragment fragment = this.fragmentRef.get();
            if (null != fragment) {
                Bundle args = new Bundle();
                args.putString("QuestionId", question.getId());
                args.putString("QuestionName", question.getTitle());
                args.putString("KeywordId", keywordId);
                args.putString("SeekCount", question.getSeekCount());
                //字数允许范围
                if (question.getIs_ask_2_editor() == 1) {
                    // Word limits, best flag and hint are sent only when getIs_ask_2_editor is 1;
                    // otherwise the text screen gets none of these keys.
                    args.putInt("minNum", question.getMin_words_num());
                    args.putInt("maxNum", question.getMax_words_num());
                    args.putInt("isBest", question.getIs_ask_2_editor());
                    args.putString("hintMsg", question.getAlter_msg());
                }
                // Opens the text answer fragment in ResizeActivity, then records the tracking
                // event.
                fragment.startFragment(WSAnswerWithTextFragment.class, ResizeActivity.class, args);
                fragment.trackEvent("280011");
            }
        }

        public final void launchVoiceAnswer(QuestionListResult.Question question, String keywordId) {
            BaseFragment fragment = this.fragmentRef.get();

            if (null != fragment) {
                // Passes id, title, keyword id, seek count, voice hint and the whole question to
                // AnswerUseHelper.
                AnswerUseHelper.startVoiceAnswer(fragment,
                        question.getId(),
                        question.getTitle(),
                        keywordId,
                        question.getSeekCount(),
                        question.getVoiceHintMsg(), question);
                fragment.trackEvent("210014");
            }
        }

        public final void checkVoiceAuth(QuestionListResult.Question question, String keywordId) {
            // Final so the response callback can use it; a cleared reference stops before any
            // request is sent.
            final BaseFragment fragment = this.fragmentRef.get();
            if (null == fragment) {
                return;
            }
            // Calls isCheckVideoAuth with no parameters; the waiting, no-network, request and
            // failure callbacks are empty, so only a delivered response has any effect.
            fragment.request(
                    AppCBSApi.class,
                    "isCheckVideoAuth",
                    new HashMap<String, Object>(),
                    new ApiCallback<CheckVoiceVideoAuthResult>() {
                        @Override
                        public void onWaiting(retrofit2.Call<CheckVoiceVideoAuthResult> call) {

                        }

                        @Override
                        public void onNoNetwork(retrofit2.Call<CheckVoiceVideoAuthResult> call) {

                        }

                        @Override
                        public void onRequest(retrofit2.Call<CheckVoiceVideoAuthResult> call) {

                        }

                        @Override
                        public void onResponse(retrofit2.Call<CheckVoiceVideoAuthResult> call, CheckVoiceVideoAuthResult result) {
                            if (result.isSuccess()) {
                                // The string "1" opens the video auth entry instead of answering;
                                // any other value goes straight to the voice answer.
                                if (result.getData().getIs_need_video_authen().equals("1")) {
                                    //需要认证
                                    cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment.openAuthVideoEntry(fragment, 2);
                                } else {
                                    startVoiceAnswer(QuestionViewHolder.this, question, keywordId);
                                }
                            } else {
                                // A failed result shows the server message as a toast only when it
                                // is non-empty; otherwise nothing is shown.
                                if (result.getMsg() != null && !TextUtils.isEmpty(result.getMsg())) {
                                    fragment.toast(result.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<CheckVoiceVideoAuthResult> call, Throwable t) {

                        }


                    });
        }
    }
}
