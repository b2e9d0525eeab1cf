package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * isCheckVideoAuth: whether the doctor has to record the authentication video before answering
 * by voice ("1") or not ("0").
 */
public class CheckVoiceVideoAuthResult extends YLResult {

    private Data data;

    /** Never null: without data nothing is needed. */
    public Data getData() {
        // The new Data is not stored, so each call made without data returns a fresh object.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String is_need_video_authen;

        public String getIs_need_video_authen() {
            // A missing flag reads "0", i.e. no video is needed.
            return is_need_video_authen == null ? "0" : is_need_video_authen;
        }
    }
}
