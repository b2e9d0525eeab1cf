/*
 * Holds a yearly earnings result: the top-level getters read the nested Data block and return ""
 * for each amount or date, or null for the month list, when that block is absent. Each Profit
 * entry carries one month's amounts as strings, and most of its getters turn null or empty into
 * "0" so callers can show a value without checking. Only two Profit fields have setters;
 * everything else stays as it was filled.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * 年度收益
 */
public class YearProfitResult extends YLResult {
    /**
     * Null until filled; each getter checks it, so a result without this block gives empty strings
     * and a null list instead of throwing.
     */
    private Data data;

    public String getLastMonthMoney() {
        return data == null ? "" : data.last_month_money;
    }

    public String getTrialWordAskMoney() {
        return data == null ? "" : data.on_trial_word_ask_money;
    }

    public String getYesMoney() {
        return data == null ? "" : data.yes_money;
    }

    public String getEndDate() {
        return data == null ? "" : data.end_date;
    }

    public String getTotalMoney() {
        return data == null ? "" : data.total_money;
    }

    /**
     * Unlike the string getters, this returns null rather than an empty list when data is missing,
     * so callers must null-check before iterating.
     */
    public List<Profit> getProfits() {
        return data == null ? null : data.month;
    }

    public static class Data {
        private String last_month_money;        // 上月收益
        private String on_trial_word_ask_money; // 图文试用咨询金额
        private String yes_money;   // 昨日金额
        private String end_date;    // 收益截止时间
        private String total_money; // 累计总金额
        private List<Profit> month; // 收益列表

        /**
         * Private constructor, so only YearProfitResult can create a Data in code, and nothing
         * here assigns its fields.
         */
        private Data() {}
    }

    public static class Profit {
        private String y_month;     // 月份
        private String money;       // 月度总收益
        private String rm_money;
        private String bingli_money;// 病历收益
        private String va_money;
        private String pv_money;
        private String mz_service_money;
        private String article_money;   // 文章
        private String self_ask_money;  // 自建咨询
        private String word_ask_money;  // 图文提问
        private String video_money; // 视频
        private String editor_money;   // 编辑
        private String ugc_video_money;
        private String other_add_amount;// 其他增加
        private String biji_money;

        /**
         * TextUtils.isEmpty treats null and "" alike, so a month with no article amount reads as
         * "0". The other category getters below use the same fallback; getMoney, getMonth,
         * getYearMonth and getOther_add_amount do not.
         */
        public String getArticleMoney() {
            return TextUtils.isEmpty(article_money) ? "0" : article_money;
        }

        public String getBiji_money() {
            return TextUtils.isEmpty(biji_money) ? "0" : biji_money;
        }

        public String getBingli_money() {
            return TextUtils.isEmpty(bingli_money) ? "0" : bingli_money;
        }

        public String getEditor_money() {
            return TextUtils.isEmpty(editor_money) ? "0" : editor_money;
        }

        public String getMZServiceMoney() {
            return TextUtils.isEmpty(mz_service_money) ? "0" : mz_service_money;
        }

        /**
         * Returned as stored, with no "0" fallback, so it may be null or empty.
         */
        public String getMoney() {
            return money;
        }

        /**
         * Reads the same field as getYearMonth, unchanged.
         */
        public String getMonth() {
            return y_month;
        }

        /**
         * No fallback here, unlike the category amounts, so this can be null.
         */
        public String getOther_add_amount() {
            return other_add_amount;
        }

        public String getPVMoney() {
            return TextUtils.isEmpty(pv_money) ? "0" : pv_money;
        }

        public String getRmMoney() {
            return TextUtils.isEmpty(rm_money) ? "0" : rm_money;
        }

        public String getSelfAskMoney() {
            return TextUtils.isEmpty(self_ask_money) ? "0" : self_ask_money;
        }

        public String getUgcVideoMoney() {
            return TextUtils.isEmpty(ugc_video_money) ? "0" : ugc_video_money;
        }

        public String getVaMoney() {
            return TextUtils.isEmpty(va_money) ? "0" : va_money;
        }

        public String getVideoMoney() {
            return TextUtils.isEmpty(video_money) ? "0" : video_money;
        }

        public String getWordAskMoney() {
            return TextUtils.isEmpty(word_ask_money) ? "0" : word_ask_money;
        }

        public String getYearMonth() {
            return y_month;
        }

        /**
         * Setting null or "" here makes getBiji_money report "0" again, while getOther_add_amount
         * returns whatever was set, even null.
         */
        public void setBiji_money(String biji_money) {
            this.biji_money = biji_money;
        }

        public void setOther_add_amount(String other_add_amount) {
            this.other_add_amount = other_add_amount;
        }
    }
}
