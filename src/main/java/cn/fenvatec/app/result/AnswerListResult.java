package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * A page of the doctor's answers (voice or text) with the counts of each state and the period
 * totals shown above the list.
 */
public class AnswerListResult extends YLResult {
    /**
     * May be null. The list then gives null, the counts 0, and the names an empty string.
     */
    private Data data;

    public List<Answer> getAnswerList() {
        return data == null ? null : data.list;
    }

    public int getWaitNum() {
        return data == null ? 0 : data.wait_num;
    }

    public int getWaitChangeNum() {
        return data == null ? 0 : data.wait_change_num;
    }

    public int getTimeOutNum() {
        return data == null ? 0 : data.timeout_num;
    }

    public int getPassNum() {
        return data == null ? 0 : data.pass_num;
    }

    public int getNopassNum() {
        return data == null ? 0 : data.nopass_num;
    }

    /** How many failed answers may still be answered again. */
    public int getCanResetNum() {
        return data == null ? 0 : data.can_reset_num;
    }

    public String getYesterdayName() {
        // Never null: missing data or a missing name gives an empty string.
        return data == null ? "" : str(data.yesterday_name);
    }

    public int getYesterdayNum() {
        return data == null ? 0 : data.yesterday_num;
    }

    public String getMonthName() {
        return data == null ? "" : str(data.month_name);
    }

    public int getMonthNum() {
        return data == null ? 0 : data.month_num;
    }

    public String getOnlineName() {
        return data == null ? "" : str(data.online_name);
    }

    public int getOnlineNum() {
        return data == null ? 0 : data.online_num;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    public static class Data {
        private List<Answer> list;
        private int wait_num;
        private int wait_change_num;
        private int timeout_num;
        private int pass_num;
        private int nopass_num;
        private int can_reset_num;
        private String yesterday_name;
        private int yesterday_num;
        private String month_name;
        private int month_num;
        private String online_name;
        private int online_num;
    }

    /** One answer of the list, with its question and its review state (handed to its detail page). */
    public static class Answer implements Parcelable {
        private String id;
        private String qid;
        private String title;
        private String url;
        private String ct;
        /**
         * Here the voice status is an int, unlike the string in AnswerDetailResult.Detail.
         */
        private int voice_status;
        private int audit_status;
        private String audit_notice;
        private String offline_notice;
        private String voice_reason;
        private String voice_hint_msg;
        private String alter_msg;
        private String sourceid_desc;
        private int is_appeal;
        private int is_ask_2_editor;
        private int is_jingbian;
        private int has_expried_time;
        private int can_reset;
        private long allot_end_time;
        private int end_time_length;
        private int voice_remind_time;
        private int max_words_num;
        private int min_words_num;
        private int views;
        private int visit;

        public String getId() {
            return id;
        }

        public String getQid() {
            return qid;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCt() {
            return ct;
        }

        public int getVoiceStatus() {
            return voice_status;
        }

        /**
         * The value set here is what writeToParcel passes to the detail page.
         */
        public void setVoiceStatus(int voiceStatus) {
            this.voice_status = voiceStatus;
        }

        public int getAuditStatus() {
            return audit_status;
        }

        public String getAuditNotice() {
            return audit_notice;
        }

        public String getOfflineNotice() {
            return offline_notice;
        }

        public String getVoiceReason() {
            return voice_reason;
        }

        public String getVoiceHintMsg() {
            return voice_hint_msg;
        }

        public String getAlter_msg() {
            return alter_msg;
        }

        public String getSourceid_desc() {
            return sourceid_desc;
        }

        public int getIsAppeal() {
            return is_appeal;
        }

        /**
         * The value set here is also what the parcel carries.
         */
        public void setIsAppeal(int isAppeal) {
            this.is_appeal = isAppeal;
        }

        public int getIs_ask_2_editor() {
            return is_ask_2_editor;
        }

        public int getIs_jingbian() {
            return is_jingbian;
        }

        public int getHas_expried_time() {
            return has_expried_time;
        }

        /** Whether the failed answer may be answered again. */
        public boolean canReset() {
            // Only the value 1 counts; 0 or any other value means no.
            return can_reset == 1;
        }

        /** Unix seconds. */
        public long getAllot_end_time() {
            return allot_end_time;
        }

        /** Seconds left to answer. */
        public int getEnd_time_length() {
            return end_time_length;
        }

        public void setEnd_time_length(int endTimeLength) {
            // The remaining time set here is what writeToParcel passes on, so the detail page sees
            // the current value.
            this.end_time_length = endTimeLength;
        }

        public int getVoice_remind_time() {
            return voice_remind_time;
        }

        public int getMax_words_num() {
            return max_words_num;
        }

        public int getMin_words_num() {
            return min_words_num;
        }

        public int getViews() {
            return views;
        }

        public int getVisit() {
            return visit;
        }

        public Answer() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: eleven strings, then thirteen ints,
         * then allot_end_time as a long. A field added to or moved in one method must change the
         * other the same way, or every later value is read shifted.
         */
        protected Answer(Parcel in) {
            id = in.readString();
            qid = in.readString();
            title = in.readString();
            url = in.readString();
            ct = in.readString();
            audit_notice = in.readString();
            offline_notice = in.readString();
            voice_reason = in.readString();
            voice_hint_msg = in.readString();
            alter_msg = in.readString();
            sourceid_desc = in.readString();
            // The ints start after the eleven strings, in the same order they are written.
            voice_status = in.readInt();
            audit_status = in.readInt();
            is_appeal = in.readInt();
            is_ask_2_editor = in.readInt();
            is_jingbian = in.readInt();
            has_expried_time = in.readInt();
            can_reset = in.readInt();
            end_time_length = in.readInt();
            voice_remind_time = in.readInt();
            max_words_num = in.readInt();
            min_words_num = in.readInt();
            views = in.readInt();
            visit = in.readInt();
            // The only long is read last, just as it is written last.
            allot_end_time = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the parcel layout that Answer(Parcel) reads back. Strings come first,
            // then ints, then the long.
            dest.writeString(id);
            dest.writeString(qid);
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(ct);
            dest.writeString(audit_notice);
            dest.writeString(offline_notice);
            dest.writeString(voice_reason);
            dest.writeString(voice_hint_msg);
            dest.writeString(alter_msg);
            dest.writeString(sourceid_desc);
            dest.writeInt(voice_status);
            dest.writeInt(audit_status);
            dest.writeInt(is_appeal);
            dest.writeInt(is_ask_2_editor);
            dest.writeInt(is_jingbian);
            dest.writeInt(has_expried_time);
            dest.writeInt(can_reset);
            dest.writeInt(end_time_length);
            dest.writeInt(voice_remind_time);
            dest.writeInt(max_words_num);
            dest.writeInt(min_words_num);
            dest.writeInt(views);
            dest.writeInt(visit);
            dest.writeLong(allot_end_time);
        }

        @Override
        public int describeContents() {
            // 0: the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Lets Android rebuild an Answer that was put into an Intent or Bundle.
         */
        public static final Creator<Answer> CREATOR = new Creator<Answer>() {
            @Override
            public Answer createFromParcel(Parcel in) {
                return new Answer(in);
            }

            @Override
            public Answer[] newArray(int size) {
                // The platform fills this array; its elements start as null.
                return new Answer[size];
            }
        };
    }
}
