/*
 * Holds parsed earnings data as an overall total and a list of per-day Profit rows. Each Profit
 * getter replaces an empty or null money field with "0" and an empty or null link with "", so the
 * values can be shown directly. getDate and the other_add_amount pair are the exception and return
 * their raw values. The outer getters return "" for the total and null for the list when data is
 * absent.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * 收益原始数据解析
 */
public class DayProfitResult extends YLResult {

    /**
     * One day's earnings. Every money amount and link is kept as server text, and nothing here
     * parses or sums the amounts.
     */
    public static class Profit {
        private String p_date;
        private String total_money;
        private String pv_money;
        private String word_ask_money;
        private String voice_url;
        private String self_ask_money;
        private String ask_url;
        private String other_add_amount;
        private String other_add_amount_url;
        private String article_money;
        private String biji_url;
        private String ugc_url;
        private String editor_money;
        private String editor_url;
        private String ugc_video_money;
        private String video_money;
        private String order_url;
        private String bingli_money;
        private String bingli_url;
        private String biji_money;
        private String va_money;
        private String rm_money;
        private String mz_service_money;

        /**
         * Returns p_date unchanged, so it can be null.
         */
        public String getDate() {
            return p_date;
        }

        public String getTotalMoney() {
            // TextUtils.isEmpty treats both null and "" as empty, so either one gives "0"; a
            // non-empty value such as "12.50" passes through unchanged.
            return TextUtils.isEmpty(total_money) ? "0" : total_money;
        }

        public String getPVMoney() {
            return TextUtils.isEmpty(pv_money) ? "0" : pv_money;
        }

        public String getMZServiceMoney() {
            return TextUtils.isEmpty(mz_service_money) ? "0" : mz_service_money;
        }

        public String getRmMoney() {
            return TextUtils.isEmpty(rm_money) ? "0" : rm_money;
        }

        public String getVaMoney() {
            return TextUtils.isEmpty(va_money) ? "0" : va_money;
        }

        public String getWordAskMoney() {
            return TextUtils.isEmpty(word_ask_money) ? "0" : word_ask_money;
        }

        public String getVoiceUrl() {
            return TextUtils.isEmpty(voice_url) ? "" : voice_url;
        }

        public String getSelfAskMoney() {
            return TextUtils.isEmpty(self_ask_money) ? "0" : self_ask_money;
        }

        public String getAskUrl() {
            return TextUtils.isEmpty(ask_url) ? "" : ask_url;
        }

        /**
         * Unlike the other amounts, this pair has setters and no default, so getOther_add_amount
         * can return null or "".
         */
        public void setOther_add_amount(String other_add_amount) {
            this.other_add_amount = other_add_amount;
        }
        public String getOther_add_amount() {
            return other_add_amount;
        }

        public void setOther_add_amount_url(String other_add_amount_url) {
            this.other_add_amount_url = other_add_amount_url;
        }
        public String getOther_add_amount_url() {
            return other_add_amount_url;
        }

        public String getArticleMoney() {
            return TextUtils.isEmpty(article_money) ? "0" : article_money;
        }

        public String getUgcUrl() {
            return TextUtils.isEmpty(ugc_url) ? "" : ugc_url;
        }

        public String getBiji_money() {
            return TextUtils.isEmpty(biji_money) ? "0" : biji_money;
        }

        public String getBiji_url() {
            return TextUtils.isEmpty(biji_url) ? "" : biji_url;
        }

        public String getEditor_money() {
            return TextUtils.isEmpty(editor_money) ? "0" : editor_money;
        }

        public String getEditor_url() {
            return TextUtils.isEmpty(editor_url) ? "" : editor_url;
        }

        public String getUgcVideoMoney() {
            return TextUtils.isEmpty(ugc_video_money) ? "0" : ugc_video_money;
        }

        public String getOrderUrl() {
            return TextUtils.isEmpty(order_url) ? "" : order_url;
        }

        public String getBingli_money() {
            return TextUtils.isEmpty(bingli_money) ? "0" : bingli_money;
        }

        public String getBingli_url() {
            return TextUtils.isEmpty(bingli_url) ? "" : bingli_url;
        }
    }

    /**
     * Payload with only a private constructor; its fields are read only through the outer getters.
     */
    public static class Data {
        private String total_money;
        private List<Profit> day_list;

        private Data() {}
    }

    private Data data;

    /**
     * Returns "" when data is absent but the raw value otherwise. Unlike Profit.getTotalMoney, a
     * null or empty total here does not become "0".
     */
    public String getTotalMoney() {
        return null == data ? "" : data.total_money;
    }

    /**
     * Returns the list reference itself, or null when there is no payload.
     */
    public List<Profit> getProfits() {
        return null == data ? null : data.day_list;
    }
}
