/*
 * Holds a list of VideoRecord items, two groups of count strings and a lock count, all inside an
 * optional Data. The outer getters return null for the list and the count objects when data is
 * null, so callers must check them. DoneNums and Nums format their strings by wrapping counts in
 * parentheses or appending a unit character, and they turn null or empty values into empty
 * strings. VideoRecord mostly exposes fields as stored, keeps a local selected flag, and defines
 * equality by qid alone.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;
import java.util.Objects;

public class VideoRecordListResult extends YLResult {
    private Data data;

    /**
     * Returns null, not an empty DoneNums, when data is missing; getNums behaves the same way.
     */
    public DoneNums getDoneNums() {
        return data == null ? null : data.review_statics;
    }

    public Nums getNums() {
        return data == null ? null : data.statics;
    }

    /**
     * Falls back to "0" both for missing data and for a null or empty can_lock_num, so the result
     * is never null or empty.
     */
    public String getSelectLockNum() {
        return data == null || TextUtils.isEmpty(data.can_lock_num) ? "0" : data.can_lock_num;
    }

    /**
     * Returns the list held in data, not a copy. Changes made through it, such as select() on an
     * item, are seen by later calls. The result is null when data is missing.
     */
    public List<VideoRecord> getVideoRecords() {
        return data == null ? null : data.list;
    }

    public static class Data {
        private String can_lock_num;
        private List<VideoRecord> list;
        private DoneNums review_statics;
        private Nums statics;

        private Data() {}
    }

    /**
     * Each getter wraps a non-empty count in parentheses: accept_num "12" gives "(12)", and null
     * or "" gives "". None of these getters returns null.
     */
    public static class DoneNums {
        private String accept_num;
        private String deny_num;
        private String online_num;
        private String wait_num;

        public String getAcceptNum() {
            return TextUtils.isEmpty(accept_num) ? "" : "(" + accept_num + ")";
        }

        public String getDenyNum() {
            return TextUtils.isEmpty(deny_num) ? "" : "(" + deny_num + ")";
        }

        public String getOnlineNum() {
            return TextUtils.isEmpty(online_num) ? "" : "(" + online_num + ")";
        }

        public String getWaitNum() {
            return TextUtils.isEmpty(wait_num) ? "" : "(" + wait_num + ")";
        }
    }

    /**
     * Uses the same parenthesised counts as DoneNums, plus suffixed lock and expiry values. The
     * review and wait shot counts and their red notice flags repeat what
     * VideoRecordSelectResult.Data holds.
     */
    public static class Nums {
        private String accept_num;
        private String deny_num;
        private String lock_time;
        private String online_num;
        private String review_deny_lock_time;
        private String review_shot_expire_soon;
        private String review_shot_num;
        private boolean review_shot_red_notice;
        private String wait_num;
        private String wait_shot_expire_soon;
        private String wait_shot_num;
        private boolean wait_shot_red_notice;

        public String getAcceptNum() {
            return TextUtils.isEmpty(accept_num) ? "" : "(" + accept_num + ")";
        }

        public String getDenyNum() {
            return TextUtils.isEmpty(deny_num) ? "" : "(" + deny_num + ")";
        }

        /**
         * Appends 天 to a non-empty value, so "7" becomes "7天". Null or "" becomes "", so the
         * suffix never appears alone.
         */
        public String getLockTime() {
            return TextUtils.isEmpty(lock_time) ? "" : lock_time + "天";
        }

        public String getOnlineNum() {
            return TextUtils.isEmpty(online_num) ? "" : "(" + online_num + ")";
        }

        public String getReviewDenyLockTime() {
            return TextUtils.isEmpty(review_deny_lock_time) ? "" : review_deny_lock_time + "天";
        }

        /**
         * Unlike getWaitShotExpireSoon, this adds no suffix and makes no empty check; the field is
         * returned unchanged and may be null.
         */
        public String getReviewShotExpireSoon() {
            return review_shot_expire_soon;
        }

        public String getReviewShotNum() {
            return TextUtils.isEmpty(review_shot_num) ? "" : "(" + review_shot_num + ")";
        }

        public String getWaitNum() {
            return TextUtils.isEmpty(wait_num) ? "" : "(" + wait_num + ")";
        }

        /**
         * Appends 题 to a non-empty value, so "3" becomes "3题"; null or "" gives "".
         */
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

    /**
     * One list entry. Most fields are only read. selected is local state changed by select and
     * unselect, and doneType, script and shot fields can be overwritten through setters.
     */
    public static class VideoRecord {
        private String aid;
        private int allot_end_time;
        private String appeal_content;
        private int appeal_num;
        private boolean appeal_status;
        private int canshot;
        private String check_reason;
        private String dept_id;
        private String disease_id;
        private String doneType;
        private String expire_msg;
        private int expire_seconds;
        private String follow_num;
        private String has;
        private int has_script;
        private String hot_type;
        private String hot_type_str;
        private String native_video_url;
        private String notice_msg;
        private String online_h5_url;
        private String online_video_url;
        private String ppl_keywordid;
        private String qid;
        private String script_content;
        private int script_status;
        /**
         * Not part of equals or hashCode, so toggling it never changes how the record is found in
         * sets, maps or list searches.
         */
        private boolean selected;
        private String shot_time;
        private String shot_video_url;
        private String title;
        private int uploadstatus;
        private String withdraw_reason;
        private String withdraw_refuse;
        private String withdraw_status;
        private String withdraw_tag;

        public boolean appealable() {
            return appeal_status;
        }

        /**
         * Two records are equal when their qid values match, whatever their other fields hold. Two
         * records with null qid are also equal, because Objects.equals(null, null) is true. The
         * getClass check means a subclass instance never equals a plain VideoRecord.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            VideoRecord that = (VideoRecord) o;
            return Objects.equals(qid, that.qid);
        }

        public int getAllotEndTime() {
            return allot_end_time;
        }

        public String getAnswerId() {
            return aid;
        }

        public String getAppealContent() {
            return appeal_content;
        }

        public String getCheckReason() {
            return check_reason;
        }

        public String getDeptId() {
            return dept_id;
        }

        public String getDiseaseId() {
            return disease_id;
        }

        public String getDoneType() {
            return doneType;
        }

        public String getExpireMsg() {
            return expire_msg;
        }

        public int getExpireSeconds() {
            return expire_seconds;
        }

        public String getFollowNum() {
            return follow_num;
        }

        public String getHas() {
            return has;
        }

        /**
         * Boxes "has_script == 1"; every other value, including 0, gives false.
         */
        public Boolean getHasScript() {
            return has_script == 1;
        }

        public String getHotType() {
            return hot_type;
        }

        public String getHotTypeStr() {
            return hot_type_str;
        }

        public String getId() {
            return qid;
        }

        public String getNativeVideoUrl() {
            return native_video_url;
        }

        public String getNoticeMsg() {
            return notice_msg;
        }

        public String getOnlineH5Url() {
            return online_h5_url;
        }

        public String getOnlineVideoUrl() {
            return online_video_url;
        }

        public String getPplKeywordId() {
            return ppl_keywordid;
        }

        public String getScript_content() {
            return script_content;
        }

        public int getScript_status() {
            return script_status;
        }

        public String getShot_time() {
            return shot_time;
        }

        public String getShot_video_url() {
            return shot_video_url;
        }

        public String getTitle() {
            return title;
        }

        public String getWithdrawReason() {
            return withdraw_reason;
        }

        public String getWithdrawRefuse() {
            return withdraw_refuse;
        }

        public String getWithdrawStatus() {
            return withdraw_status;
        }

        public String getWithdrawTag() {
            return withdraw_tag;
        }

        /**
         * Hashes qid only, which matches equals, so records with equal qid get the same hash as
         * HashSet or HashMap keys. A null qid hashes to one fixed value.
         */
        @Override
        public int hashCode() {
            return Objects.hash(qid);
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * True only when uploadstatus is exactly 1.
         */
        public boolean isUploading() {
            return uploadstatus == 1;
        }

        public void select() {
            this.selected = true;
        }

        /**
         * These setters change fields other than qid, so updating an entry never changes its
         * equality or hash.
         */
        public void setDoneType(String doneType) {
            this.doneType = doneType;
        }

        public void setScript_content(String script_content) {
            this.script_content = script_content;
        }

        public void setScript_status(int script_status) {
            this.script_status = script_status;
        }

        public void setShot_time(String shot_time) {
            this.shot_time = shot_time;
        }

        public void setShot_video_url(String shot_video_url) {
            this.shot_video_url = shot_video_url;
        }

        /**
         * True only when canshot is exactly 1.
         */
        public boolean shotable() {
            return canshot == 1;
        }

        public void unselect() {
            this.selected = false;
        }
    }
}
