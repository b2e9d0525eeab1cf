/*
 * Carries one page of the question list together with the earnings, invitation and empty-state
 * texts shown around it. Every top-level getter reads through the nested Data and substitutes "",
 * 0, false or null when data is absent. Question and ShowMsg implement Parcelable and can
 * therefore be written to and rebuilt from an Android Parcel. Each writes its fields in exactly
 * the order its Parcel constructor reads them back, so the two sides must change together.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * 列表页
 */
public class QuestionListResult extends YLResult {
    /**
     * It may be null; the getters below guard it one by one instead of failing.
     */
    private Data data;

    public String getAnswer_money() {
        return data == null ? "" : data.answer_money;
    }

    public String getAnswer_money_title() {
        return data == null ? "" : data.answer_money_title;
    }

    public String getAnswer_money_desc() {
        return data == null ? "" : data.answer_money_desc;
    }

    public String getInvit_money() {
        return data == null ? "" : data.invit_money;
    }

    public String getInvit_money_title() {
        return data == null ? "" : data.invit_money_title;
    }

    public String getInvit_money_desc() {
        return data == null ? "" : data.invit_money_desc;
    }

    public String getNo_answer() {
        return data == null ? "" : data.no_answer;
    }

    public String getNo_answer_title() {
        return data == null ? "" : data.no_answer_title;
    }

    public String getNo_answer_desc() {
        return data == null ? "" : data.no_answer_desc;
    }

    public String getAnswerCount(){
        return data == null ? "" : data.answer_count;
    }

    public String getAnswerProfit(){
        return data == null ? "" : data.answer_profit;
    }

    public int getFreeCount() {
        return data == null ? 0 : data.free;
    }

    public int getTotalPage() {
        return data == null ? 0 : data.totalPage;
    }

    /**
     * Returns null rather than an empty object when data is missing, so callers must check before
     * showing the dialog.
     */
    public ShowMsg getShowAlertMsg() {
        return data == null ? null : data.show_alter_msg;
    }

    /**
     * Also null when data is missing, and the list itself may be null even when data exists.
     */
    public List<Question> getQuestionList() {
        return data == null ? null : data.list;
    }

    /**
     * Reports the raw data_count boolean, which is false whenever data is absent.
     */
    public boolean isShowQuestionLowTip() {
        return data != null && data.data_count;
    }

    // 邀请分享入口相关字段
    public boolean isShowNoDataShareTip() {
        // Only the exact value 1 enables the entry; 0 and any other value hide it.
        return data != null && data.invit_act_open == 1; //0：不展示，1：展示；
    }

    public String getNoDataShareUrl() {
        return data == null ? "" : data.invit_url;
    }

    public String getNoDataShareActId() {
        return data == null ? "" : data.act_id;
    }

    /**
     * Reads the same invit_money field as getInvit_money, so the two always agree.
     */
    public String getNoDataShareMoney() {
        return data == null ? "" : data.invit_money;
    }

    /**
     * Reads the same answer_money field as getAnswer_money.
     */
    public String getNoDataShareAnswerMoney() {
        return data == null ? "" : data.answer_money;
    }

    public String getNoDataShareDepa() {
        return data == null ? "" : data.question_most_depa;
    }

    /**
     * The constructor is private, so no code outside QuestionListResult can create a Data with
     * new, even though its fields are public.
     */
    public static class Data {
        public int invit_act_open; // 0：不展示，1：展示；
        public boolean data_count;
        public String answer_count; // 今日待回答数量
        public String answer_profit; // 今日待回答问题，预计收益
        public int free;
        public int totalPage;
        public String answer_money; //答题到手
        public String answer_money_title; //答题浮层标题
        public String answer_money_desc; //答题浮层描述
        public String invit_money; //分享到手
        public String invit_money_title; //分享浮层标题
        public String invit_money_desc; //分享浮层描述
        public String no_answer; //暂无可抢单：页显示的标题
        public String no_answer_title; //暂无可抢单：页浮层标题
        public String no_answer_desc; //暂无可抢单：页浮层描述
        public String invit_url; //邀请链接、二维码扫码地址
        public String act_id; //邀请活动id
        public String question_most_depa; //问题数最多的科室
        public ShowMsg show_alter_msg; // 自动提交次数用完提示弹窗
        public List<Question> list;

        private Data() {
        }
    }

    /**
     * Holds the title, body and link texts of the dialog shown when the automatic-submission limit
     * is used up. The only constructor reads from a Parcel.
     */
    public static class ShowMsg implements Parcelable {
        private String title;
        private String content;
        private String url_text;
        private String url;

        /**
         * Reads four strings in the same order writeToParcel writes them. Swapping any two would
         * exchange their values silently.
         */
        public ShowMsg(Parcel in) {
            this.title = in.readString();
            this.content = in.readString();
            this.url_text = in.readString();
            this.url = in.readString();
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl_text() {
            return url_text;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.url_text);
            dest.writeString(this.url);
        }

        /**
         * Required by Parcelable. It rebuilds a ShowMsg through the Parcel constructor and sizes
         * arrays for typed Parcel reads.
         */
        public static final Parcelable.Creator<ShowMsg> CREATOR = new Parcelable.Creator<ShowMsg>() {
            @Override
            public ShowMsg createFromParcel(Parcel source) {
                return new ShowMsg(source);
            }

            @Override
            public ShowMsg[] newArray(int size) {
                return new ShowMsg[size];
            }
        };
    }

    /**
     * One question in the list, with its answer state, timing limits and word-count limits for the
     * answer editor.
     */
    public static class Question implements Parcelable {
        private String id;
        private String title;
        private String amount;// 抢单
        private String seek_count; // 已回答数
        private String answer_count; // 待回答数
        private int answer_status; // 0:未回答 1:已回答 2:已遗漏 3:已过期
        private String content;
        private String voice_len_msg;
        private int is_jingbian; // 0:非经便 1:是经便

        private long allot_end_time;// 剩余可回答时间,毫秒
        private int end_time_length; // 剩余可回答时间,秒
        private int has_expried_time; // 是否具有时间属性
        private int voice_remind_time; // 语音倒计时总时间

        /**
         * These defaults of 150 and 1000 stay in effect for the no-arg and Answer constructors.
         * The Parcel constructor overwrites them with the parcelled values.
         */
        private int min_words_num = 150; // 方剂答题，输入最小字数
        private int max_words_num = 1000; // 方剂答题，输入最大字数

        private int is_ask_2_editor; // 是否开启方剂编辑 0:未开启 1:开启
        private String alter_msg; // 自动提交多次后提示文案

        public Question() {
        }

        public String getVoiceHintMsg() {
            return voice_len_msg;
        }

        public int getVoice_remind_time() {
            return voice_remind_time;
        }

        public long getAllot_end_time() {
            return allot_end_time;
        }

        public int getAnswerStatus() {
            return answer_status;
        }

        /**
         * Copies only the id and title from an Answer. Every other field keeps its default, for
         * example answer_status 0. A null answer leaves even id and title null.
         */
        public Question(AnswerListResult.Answer answer) {
            if (answer != null) {
                id = answer.getId();
                title = answer.getTitle();
            }
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getSeekCount() {
            return seek_count;
        }

        public String getAnswerCount() {
            return answer_count;
        }

        public String getContent() {
            return content;
        }

        public int getIs_jingbian() {
            return is_jingbian;
        }

        public int getHas_expried_time() {
            return has_expried_time;
        }

        public int getEnd_time_length() {
            return end_time_length;
        }

        /**
         * This is the only setter, so end_time_length is the one field that can change after
         * construction.
         */
        public void setEnd_time_length(int end_time_length) {
            this.end_time_length = end_time_length;
        }

        public int getIs_ask_2_editor() {
            return is_ask_2_editor;
        }

        public int getMax_words_num() {
            return max_words_num;
        }

        public int getMin_words_num() {
            return min_words_num;
        }

        public String getAlter_msg() {
            return alter_msg;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.amount);
            dest.writeString(this.seek_count);
            dest.writeString(this.answer_count);
            dest.writeInt(this.answer_status);
            dest.writeString(this.content);
            dest.writeString(this.voice_len_msg);
            dest.writeInt(this.is_jingbian);
            dest.writeLong(this.allot_end_time);
            dest.writeInt(this.end_time_length);
            dest.writeInt(this.has_expried_time);
            dest.writeInt(this.voice_remind_time);
            dest.writeInt(this.min_words_num);
            dest.writeInt(this.max_words_num);
            dest.writeInt(this.is_ask_2_editor);
            dest.writeString(this.alter_msg);
        }

        /**
         * Mirrors writeToParcel field by field, including allot_end_time as a long between
         * is_jingbian and end_time_length.
         */
        public Question(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.amount = in.readString();
            this.seek_count = in.readString();
            this.answer_count = in.readString();
            this.answer_status = in.readInt();
            this.content = in.readString();
            this.voice_len_msg = in.readString();
            this.is_jingbian = in.readInt();
            this.allot_end_time = in.readLong();
            this.end_time_length = in.readInt();
            this.has_expried_time = in.readInt();
            this.voice_remind_time = in.readInt();
            this.min_words_num = in.readInt();
            this.max_words_num = in.readInt();
            this.is_ask_2_editor = in.readInt();
            this.alter_msg = in.readString();
        }

        /**
         * Creates Questions through the Parcel constructor and sizes arrays for Parcel reads of
         * typed arrays.
         */
        public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
            @Override
            public Question createFromParcel(Parcel source) {
                return new Question(source);
            }

            @Override
            public Question[] newArray(int size) {
                return new Question[size];
            }
        };
    }
}
