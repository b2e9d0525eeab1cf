/*
 * Reads lock counts, lock times and a show flag from an optional nested Data, returning empty
 * strings and false when data is null. Values are strings returned unchanged, so a present data
 * with a null field still yields null from these getters.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordDialogResult extends YLResult {
    private Data data;

    public String getDoctorLockedNum() {
        return data == null ? "" : data.doctor_locked_num;
    }

    public String getLockTime() {
        return data == null ? "" : data.lock_time;
    }

    public String getNewDoctorLockedNum() {
        return data == null ? "" : data.new_doctor_lock_num;
    }

    public String getReviewDenyLockTime() {
        return data == null ? "" : data.review_deny_lock_time;
    }

    public boolean isShow() {
        return data != null && data.show;
    }

    public static class Data {
        private String doctor_locked_num;
        private String lock_time;
        private String new_doctor_lock_num;
        private String review_deny_lock_time;
        private boolean show;

        private Data() {}
    }
}
