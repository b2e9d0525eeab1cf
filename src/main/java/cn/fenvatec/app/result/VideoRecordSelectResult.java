/*
 * Reads shot counts, expiring counts and two notice flags from an optional nested Data. The outer
 * getters return "" or false when data is null and otherwise defer to Data. Data formats counts as
 * "(n)" and the wait expiring count as "n题".
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordSelectResult extends YLResult {
    private Data data;

    /**
     * Data returns review_shot_expire_soon unformatted, so this can return null when data exists
     * but the field is unset.
     */
    public String getReviewShotExpireSoon() {
        return data == null ? "" : data.getReviewShotExpireSoon();
    }

    public String getReviewShotNum() {
        return data == null ? "" : data.getReviewShotNum();
    }

    public String getWaitShotExpireSoon() {
        return data == null ? "" : data.getWaitShotExpireSoon();
    }

    public String getWaitShotNum() {
        return data == null ? "" : data.getWaitShotNum();
    }

    /**
     * False both when data is null and when the flag is false.
     */
    public boolean isReviewShotRedNotice() {
        return data != null && data.isReviewShotRedNotice();
    }

    public boolean isWaitShotRedNotice() {
        return data != null && data.isWaitShotRedNotice();
    }

    public static class Data {
        private String review_shot_expire_soon;
        private String review_shot_num;
        private boolean review_shot_red_notice;
        private String wait_shot_expire_soon;
        private String wait_shot_num;
        private boolean wait_shot_red_notice;

        private Data() {}

        public String getReviewShotExpireSoon() {
            return review_shot_expire_soon;
        }

        /**
         * Wraps a non-empty count in parentheses, so "4" becomes "(4)"; null or "" becomes "".
         */
        public String getReviewShotNum() {
            return TextUtils.isEmpty(review_shot_num) ? "" : "(" + review_shot_num + ")";
        }

        public String getWaitShotExpireSoon() {
            return TextUtils.isEmpty(wait_shot_expire_soon) ? "" : wait_shot_expire_soon + "题";
        }

        public String getWaitShotNum() {
            return TextUtils.isEmpty(wait_shot_num) ? "" : "(" + wait_shot_num + ")";
        }

        public boolean isReviewShotRedNotice() {
            return review_shot_red_notice;
        }

        public boolean isWaitShotRedNotice() {
            return wait_shot_red_notice;
        }
    }
}
