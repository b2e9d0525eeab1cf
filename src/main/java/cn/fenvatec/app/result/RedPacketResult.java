/*
 * Holds the red-packet reward details: the display type, the amount and progress figures toward
 * the next tier. The top-level getters forward to the matching RedPacketInfo field and return ""
 * when data is absent, while getRedPacketInfo returns the object itself, possibly null.
 * RedPacketInfo implements Parcelable so that it can be passed between Android components.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

/**
 * 红包中奖提示信息
 */

public class RedPacketResult extends YLResult {
    /**
     * It may be null; the field getters fall back to an empty string but getRedPacketInfo does
     * not.
     */
    private RedPacketInfo data;

    public RedPacketInfo getRedPacketInfo() {
        return data;
    }

    //0 不展示浮层 1 展示面板 2开通微信提现
    public String getType() {
        return data == null ? "" : data.win_type;
    }

    //红包金额
    public String getPrizeAmount() {
        return data == null ? "" : data.prize_amount;
    }

    //跳转开通页
    public String getTargetUrl() {
        return data == null ? "" : data.target_url;
    }

    //累计答题数
    public String getAnswerNum() {
        return data == null ? "" : data.answer_num;
    }

    //已提现医生数
    public String getReachedDoctors() {
        return data == null ? "" : data.reached_doctors;
    }

    //离下一梯度还有多少答题数
    public String getDiffAnswerNum() {
        return data == null ? "" : data.diff_answer_num;
    }

    //当前梯度最大答题数
    public String getReachedAnswerNum() {
        return data == null ? "" : data.reached_answer_num;
    }

    //预计提现月份
    public String getMonth() {
        return data == null ? "" : data.month;
    }

    //红包进度tip
    public String getRedPacketTip() {
        return data == null ? "" : data.progress_text;
    }

    /**
     * A flat holder with string fields only, so numeric values such as the amount and the answer
     * counts must be parsed by callers.
     */
    public static class RedPacketInfo implements Parcelable {
        private String win_type; //0 不展示浮层 1 展示面板 2开通微信提现
        private String prize_amount; //红包金额
        private String target_url; //跳转开通页
        private String answer_num; //累计答题数
        private String reached_doctors; //已提现医生数
        private String diff_answer_num; //离下一梯度还有多少答题数
        private String reached_answer_num; //当前梯度最大答题数
        private String month; //预计提现月份
        private String progress_text; //红包进度text

        public RedPacketInfo() {
        }

        public String getType() {
            return win_type;
        }

        public String getPrizeAmount() {
            return prize_amount;
        }

        public String getTargetUrl() {
            return target_url;
        }

        public String getAnswerNum() {
            return answer_num;
        }

        public String getReachedDoctors() {
            return reached_doctors;
        }

        public String getDiffAnswerNum() {
            return diff_answer_num;
        }

        public String getReachedAnswerNum() {
            return reached_answer_num;
        }

        public String getMonth() {
            return month;
        }

        public String getRedPacketTip() {
            return progress_text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes strings in the same order the Parcel constructor reads them back; keep the
            // two lists aligned when adding a field.
            dest.writeString(this.win_type);
            dest.writeString(this.prize_amount);
            dest.writeString(this.target_url);
            dest.writeString(this.answer_num);
            dest.writeString(this.reached_doctors);
            dest.writeString(this.diff_answer_num);
            dest.writeString(this.reached_answer_num);
            dest.writeString(this.month);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them.
         */
        public RedPacketInfo(Parcel in) {
            this.win_type = in.readString();
            this.prize_amount = in.readString();
            this.target_url = in.readString();
            this.answer_num = in.readString();
            this.reached_doctors = in.readString();
            this.diff_answer_num = in.readString();
            this.reached_answer_num = in.readString();
            this.month = in.readString();
        }

        /**
         * Rebuilds a RedPacketInfo through the Parcel constructor and allocates typed arrays for
         * Parcel reads.
         */
        public static final Creator<RedPacketInfo> CREATOR = new Creator<RedPacketInfo>() {
            @Override
            public RedPacketInfo createFromParcel(Parcel source) {
                return new RedPacketInfo(source);
            }

            @Override
            public RedPacketInfo[] newArray(int size) {
                return new RedPacketInfo[size];
            }
        };
    }
}
