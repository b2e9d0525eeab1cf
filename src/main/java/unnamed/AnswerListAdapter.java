/*
 * Feeds a user-centre answer list to a RecyclerView. setData replaces the backing list along with
 * the answer method, list type and category, and every binding reads those adapter fields.
 * Category and method decide the item layout, the icons beside the title, the status line and
 * whether a countdown shows. removeExpiredAnswers is the ticking step: it decrements each expiring
 * voice answer's remaining time and drops those that reach zero. Each row stores its answer and
 * method as view tags, and the click handler reads them back to open a web page, show a toast or
 * start the detail fragment through the attached BaseFragment, held only by soft reference.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.usercenter.UCAnswerDetailFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心、答案列表 - 适配器
 */
public class AnswerListAdapter extends RecyclerView.Adapter implements FragmentAttachable {

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    @Override
    public void setFragment(BaseFragment callback) {
        // Each call replaces the reference. Holders already created keep the fragment they were
        // built with, but the click handler reads this field at click time, so a cleared or
        // replaced fragment takes effect there at once.
        callbackRef = new SoftReference<>(callback);
    }

    // 回调对象
    public SoftReference<BaseFragment> callbackRef = new SoftReference<>(null);

    /**
     * Backing list for every adapter position. setData clears and refills it in place, and the
     * removal methods mutate it directly, so positions reported to the RecyclerView index into
     * this list.
     */
    public List<AnswerListResult.Answer> answers = new ArrayList<>();

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the current method and category title, so holders are reused only for
        // the same list. The layout is chosen from the current category when the holder is created.
        return category == null ? 0 : (answerMethod + ":" + category.title).hashCode();
    }

    /** 语音问答倒计时递减，移除已到期的条目 */
    public synchronized void removeExpiredAnswers() {
        // Ids are collected first and removed after the loop because removing from answers while
        // the for-each walks it would throw ConcurrentModificationException.
        List<String> removedIds = new ArrayList<>();
        for (AnswerListResult.Answer answer : answers) {
            if (isExpiredVoiceAnswer(answer)) {
                // Example: end_time_length 2 becomes 1 and the answer stays; end_time_length 1
                // would become 0, so the answer is queued for removal instead.
                int endTime = answer.getEnd_time_length() - 1;
                if (endTime > 0) {
                    answer.setEnd_time_length(endTime);
                } else {
                    removedIds.add(answer.getId());
                }
            }
        }
        for (String _id : removedIds) {
            removeAnswerById(_id);
        }
        // Rebinds every row so the decremented countdowns shown by bind refresh, in addition to
        // the per-item removal notices.
        notifyDataSetChanged();
    }

    /**
     * 删除一个条目
     * @param answerId
     */
    public final void removeAnswerById(String answerId) {
        // Linear scan for the first answer whose id equals answerId. Only that one is removed, so
        // duplicates need repeated calls, and an unknown id changes nothing.
        int position;
        for (position = 0; position < answers.size(); position++) {
            if(answers.get(position).getId().equals(answerId)){
                answers.remove(answers.get(position));
                notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward, so rows that shifted up are
                // drawn for their new positions.
                notifyItemRangeChanged(position,getItemCount());
                break;
            }
        }
    }

    /**
     * 为界面设置数据并刷新界面
     *
     * @param answerList 数据
     * @param listType 界面类型
     * @param answerMethod 回答类别
     */
    public void setData(AnswerMethod answerMethod,
                        List<AnswerListResult.Answer> answerList,
                        int listType, Category category) {
        // Method and category are stored before notifying because getItemViewType,
        // onCreateViewHolder and bind all read these fields. A null answerList leaves the list
        // empty.
        this.answerMethod = answerMethod;
        this.category = category;
        answers.clear();
        if (answerList != null) {
            answers.addAll(answerList);
        }
        this.listType = listType;
        notifyDataSetChanged();
    }

    /**
     * A value of 1 selects the status-text branch in bind; any other value shows a visit or view
     * count.
     */
    public int listType = 1;
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    /**
     * Null until setData supplies one; getItemViewType returns 0 in that case.
     */
    public Category category;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is fixed here from the adapter's current category, which is why the view type
        // includes the category title. Only the voice timeout and fail lists get the wait-change
        // layout.
        boolean timeoutView = isTimeoutOrFailCategory(parent);
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(timeoutView
                                ? R.layout.item_question_anser_waitchange
                                : R.layout.view_category_recycler_item,
                        parent, false);
        // The holder receives the fragment held right now, which is null if the soft reference was
        // cleared, together with the current category.
        return new AnswerViewHolder(v, callbackRef.get(), category);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The answer's remaining time is passed separately so bind can show the countdown that
        // removeExpiredAnswers keeps decrementing.
        if (holder instanceof AnswerViewHolder) {
            ((AnswerViewHolder) holder).bind(answerMethod, answers.get(position), listType, category,
                    answers.get(position).getEnd_time_length());
        }
    }

    // 是否语音问答超时列表
    public final boolean isTimeoutCategory(View categoryView) {
        // The view only supplies resources for reading the localized title, so a null view returns
        // false. The timeout title matches only for voice answers.
        if (categoryView == null) return false;
        return categoryView.getResources().getString(R.string.user_category_review_timeout).equals(category.title)
                && answerMethod == AnswerMethod.VOICE;
    }

    // 是否语音问答失败、超时列表
    public final boolean isTimeoutOrFailCategory(View categoryView) {
        // Same test as isTimeoutCategory, except that the fail title also matches.
        if (categoryView == null) return false;
        return (categoryView.getResources().getString(R.string.user_category_review_timeout).equals(category.title)
                        || categoryView.getResources().getString(R.string.user_category_review_fail).equals(category.title))
                && answerMethod == AnswerMethod.VOICE;
    }

    // 是否带有过期时间的语音问答条目
    public final boolean isExpiredVoiceAnswer(AnswerListResult.Answer answer) {
        // All three conditions must hold. An answer with voice status 5 never counts, so
        // removeExpiredAnswers neither decrements nor removes it.
        return answer.getIs_jingbian() == 1
                && answer.getHas_expried_time() == 1
                && answer.getVoiceStatus() != 5;
    }

    /**
     * Holds one row's views and preloaded icons. Its own callbackRef and category come from
     * creation time and shadow the adapter fields of the same names inside this class, so bind
     * uses the fragment captured at creation.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView countdownView;
        public SoftReference<BaseFragment> callbackRef;
        public Drawable micIcon, textIcon,
                ingIcon,overdueIcon,appealIcon;
        public Category category;

        /**
         * 视图内容初始化
         *
         * @param itemView 视图
         */
        public AnswerViewHolder(final View itemView, BaseFragment callback, Category category) {
            super(itemView);
            this.category = category;
            // Only the wait-change layout contains this view, so the field may be null; bind
            // checks for that.
            countdownView = (TextView) itemView.findViewById(R.id.tv_waitchange_countdown);
            this.callbackRef = new SoftReference<>(callback);
            // Bounds are set to the intrinsic size once here because bind uses
            // setCompoundDrawables, which draws with each drawable's existing bounds and shows
            // nothing when they are empty.
            micIcon = itemView.getResources().getDrawable(R.drawable.ws_mic);
            micIcon.setBounds(0, 0, micIcon.getIntrinsicWidth(), micIcon.getIntrinsicHeight());
            textIcon = itemView.getResources().getDrawable(R.drawable.text_list);
            textIcon.setBounds(0, 0, textIcon.getIntrinsicWidth(), textIcon.getIntrinsicHeight());
            ingIcon = itemView.getResources().getDrawable(R.drawable.ic_list_icon_ing);
            ingIcon.setBounds(0, 0, ingIcon.getIntrinsicWidth(), ingIcon.getIntrinsicHeight());
            overdueIcon = itemView.getResources().getDrawable(R.drawable.ic_list_icon_overdue);
            overdueIcon.setBounds(0, 0, overdueIcon.getIntrinsicWidth(), overdueIcon.getIntrinsicHeight());
            appealIcon = itemView.getResources().getDrawable(R.drawable.appeal_icon);
            appealIcon.setBounds(0, 0, appealIcon.getIntrinsicWidth(), appealIcon.getIntrinsicHeight());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter's current category, not the one stored in this holder, so
                    // every row on the timeout list ignores clicks.
                    Category category = AnswerListAdapter.this.category;
                    if(category != null){
                        if (itemView.getContext().getResources()
                                .getString(R.string.user_category_review_timeout).equals(category.title)) {
                            return;
                        }
                    }
                    BaseFragment callback = AnswerListAdapter.this.callbackRef.get();
                    if (callback != null) {
                        // Both tags are written by bind, so the click acts on whatever answer the
                        // row currently shows.
                        AnswerListResult.Answer answer = (AnswerListResult.Answer) v.getTag(R.id.id_answer);
                        AnswerMethod answerMethod = (AnswerMethod) v.getTag(R.id.id_answer_method);


                        int readDetail = answer.getAuditStatus();
                        // For voice answers in the category whose titleCode is "2", audit status 3
                        // opens the answer's URL in a web page instead of the detail screen.
                        if(answerMethod == AnswerMethod.VOICE && category.titleCode.equals("2") ){
                            if(readDetail ==3){
                                SimpleWebFragment.launchWebPageFrom(callback,answer.getUrl());
                                return;
                            }
                        }
                        // In other cases, status 3 shows the offline notice as a toast unless
                        // is_ask_2_editor is 1; then the detail screen opens, as it does for every
                        // other status.
                        if (readDetail ==3 && answer.getIs_ask_2_editor() !=1) {
                            callback.toast(answer.getOfflineNotice());
                        } else{
                            // The fragment's simple class name selects the tracking event, which
                            // is sent after the detail fragment is started. Other fragments send
                            // no event.
                            String key = callback.getClass().getSimpleName();
                            Bundle args = new Bundle();
                            args.putParcelable("Answer",answer);
                            args.putString("From", "UserCenterTabList");
                            args.putSerializable("AnswerMethod",answerMethod);
                            callback.startFragment(UCAnswerDetailFragment.class,args);
                            if ("UCQuestionListFragment".equals(key)) {
                                if(answerMethod == AnswerMethod.VOICE){
                                    callback.trackEvent("430004");
                                }else if(answerMethod == AnswerMethod.TEXT){
                                    callback.trackEvent("470004");
                                }
                            } else if ("UCKnowledgeListFragment".equals(key)) {
                                callback.trackEvent("440004");
                            }
                        }


                    }
                    }
            });
        }

        public void bind(AnswerMethod answerMethod, AnswerListResult.Answer answer, int listType, Category category, int endTimeLength) {
            // A null answer leaves the row showing whatever it held before.
            if (answer == null) return;
            itemView.setTag(R.id.id_answer, answer);
            itemView.setTag(R.id.id_answer_method, answerMethod);

            TextView titleView = (TextView) itemView.findViewById(R.id.item_text);
            TextView introwView = (TextView) itemView.findViewById(R.id.tv_ugc_voice);
            // The countdown appears only on the voice timeout or fail lists, for an answer
            // accepted by isExpiredVoiceAnswer with time left above zero; at 0 it is hidden.
            // isTimeoutOrFailView returns false for a null countdownView, so this branch never
            // sees null.
            if (isTimeoutOrFailView(countdownView)){
                if (isExpiredAnswer(answer)&& countdownView != null && endTimeLength > 0) {
                    countdownView.setVisibility(View.VISIBLE);
                    CharSequence timeRemain = String.format("%s后到期", TimeUtil.TimeFormatter.formatDurationCn(endTimeLength));
                    countdownView.setText(timeRemain);
                } else{
                    countdownView.setVisibility(View.GONE);
                }
            }else{
                if (countdownView != null){
                    countdownView.setVisibility(View.GONE);
                }
            }
            if (titleView != null) {
                // On the timeout list the title has no icon. On the fail list, or with voice
                // status 3, it gets the in-progress icon when canReset() holds and the overdue
                // icon otherwise. All remaining rows get the text or mic icon by answer method.
                if(answer.getVoiceStatus() == 3 ||isTimeoutOrFailView(countdownView)){
                    if(isTimeoutView(countdownView)){
                        titleView.setCompoundDrawables(null,null,null,null);
                    }else {
                        if(answer.canReset()){
                            titleView.setCompoundDrawables(ingIcon,null,null,null);
                        }else{
                            titleView.setCompoundDrawables(overdueIcon,null,null,null);
                        }
                    }
                }else{
                    if(answerMethod == AnswerMethod.TEXT){
                        titleView.setCompoundDrawables(textIcon, null, null, null);
                    }else{
                        titleView.setCompoundDrawables(micIcon, null, null, null);
                    }
                }
                // Applied after the other icon choices so the appeal icon replaces whichever one
                // was set.
                if(answer.getVoiceStatus() == 5||answer.getIsAppeal() == 5){
                    titleView.setCompoundDrawables(appealIcon,null,null,null);
                }
                titleView.setText(answer.getTitle());
            }
            // The source line shows only for voice answers with a non-empty source description.
            // titleCode "2" with voice status 2 and is_jingbian 1 gets one color; every other case
            // gets the other color, with a three-space indent for titleCode "3".
            if(answerMethod==AnswerMethod.VOICE){
                if(!TextUtils.isEmpty(answer.getSourceid_desc())){
                    introwView.setVisibility(View.VISIBLE);
                    if(category.titleCode.equals("2")
                            && answer.getVoiceStatus() == 2
                            && answer.getIs_jingbian() == 1){
                        introwView.setText(answer.getSourceid_desc());
                        introwView.setTextColor(Color.parseColor("#ff50c78e"));
                    } else{
                        if (category.titleCode.equals("3")){
                            introwView.setText("   "+answer.getSourceid_desc());
                        } else{
                            introwView.setText(answer.getSourceid_desc());
                        }
                        introwView.setTextColor(Color.parseColor("#FD8211"));
                    }
                } else introwView.setVisibility(View.GONE);
            }else{
                introwView.setVisibility(View.GONE);
            }
            TextView infoView = (TextView) itemView.findViewById(R.id.item_desc);
            if (infoView != null) {
         
                // For listType 1 the line shows status: the expiry time on the timeout list, ct
                // for voice status 1, an audit notice for status 2 or 6, and the voice reason
                // otherwise.
                if (listType == 1) {
                    if (infoView.getResources().getString(R.string.user_category_review_timeout).equals(category.title)) {
                        infoView.setText(String.format("过期时间：%s", TimeUtil.TimeFormatter.formatUnixTime(answer.getAllot_end_time(), null)));
                    } else if (answer.getVoiceStatus() == 1){
                        infoView.setText(answer.getCt());
                    } else if (answer.getVoiceStatus() == 2 || answer.getVoiceStatus() == 6){
                        if (answerMethod == AnswerMethod.VOICE){
                            setVoiceNotice(answer,infoView);
                        }else {
                            setTextNotice(answer, infoView);
                        }
                    } else {
                        infoView.setText(answer.getVoiceReason());
                    }
                } else {
                        // Any other list type shows a count through the fragment captured at
                        // creation: visits for text answers and views otherwise. Without a live
                        // fragment it falls back to ct.
                        BaseFragment callback = callbackRef.get();
                        if (callback == null) {
                            infoView.setText(answer.getCt());
                        }else{
                            if(answerMethod == AnswerMethod.TEXT){
                                infoView.setText(callback.formatResString(R.string.uc_video_list_item_play_count,
                                        answer.getVisit()));
                            }else{
                                infoView.setText(callback.formatResString(R.string.uc_video_list_item_play_count,
                                        answer.getViews()));
                            }
                        }

                }
            }
        }

        // 图文文字类型问答显示
        public final void setTextNotice(AnswerListResult.Answer answer, TextView infoView) {
            // Voice status 6 shows the reason. Otherwise the audit status chooses: 1, 4 and 5 show
            // a colored notice; 2 and unknown values show ct; 3 shows the notice plain when
            // is_ask_2_editor is 1 and in a second color otherwise. An empty notice clears the
            // line.
            if (answer.getVoiceStatus() == 6){
                infoView.setText(answer.getVoiceReason());
            }else {
                switch (answer.getAuditStatus()){
                    case 1:
                    case 4:
                    case 5:
                        infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                                Html.fromHtml("<font color='#43adc8'>"+answer.getAuditNotice()+"</font>"));
                        break;
                    case 2:
                        infoView.setText(answer.getCt());
                        break;
                    case 3:
                        if(answer.getIs_ask_2_editor()==1){
                            infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":answer.getAuditNotice());
                        }else{
                            infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                                    Html.fromHtml("<font color='#ff4400'>"+answer.getAuditNotice()+"</font>"));
                        }
                        break;
                    default:
                        infoView.setText(answer.getCt());
                        break;

                }
            }

        }

        // 视听问答类型显示
        public final void setVoiceNotice(AnswerListResult.Answer answer, TextView infoView) {
            // Voice status 6 always shows the notice in its own color. Otherwise audit statuses 1,
            // 4, 5 and 6 share one color, 2 and 3 each have another, and any other value shows ct.
            // An empty notice leaves the line empty.
            if (answer.getVoiceStatus() == 6){
                infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                        Html.fromHtml("<font color='#f24d4d'>"+answer.getAuditNotice()+"</font>"));
            }else {
                switch (answer.getAuditStatus()){
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                           Html.fromHtml("<font color='#fd8211'>"+answer.getAuditNotice()+"</font>"));
                        break;
                    case 2:
                        infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                                Html.fromHtml("<font color='#23d281'>"+answer.getAuditNotice()+"</font>"));
                        break;
                    case 3:
                        infoView.setText(TextUtils.isEmpty(answer.getAuditNotice())?"":
                                Html.fromHtml("<font color='#999999'>"+answer.getAuditNotice()+"</font>"));
                        break;
                    default:
                        infoView.setText(answer.getCt());
                        break;

                }
            }

        }

    } // class AnswerViewHolder

    /**
     * Aliases used by the holder that delegate to the public category and expiry checks above.
     */
    private boolean isTimeoutView(View countdownView){
        return isTimeoutCategory(countdownView);
    }
    private boolean isTimeoutOrFailView(View countdownView){
        return isTimeoutOrFailCategory(countdownView);
    }
    private boolean isExpiredAnswer(AnswerListResult.Answer answer){
        return isExpiredVoiceAnswer(answer);
    }
}
