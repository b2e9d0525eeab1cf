package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The counters of the workstation's tips: questions waiting by kind, and the newest notice times.
 */
public class AnswerTipNumsResult extends YLResult {
    /**
     * Without data every counter reads 0 and both notice times 0L, so a missing response looks
     * like nothing waiting.
     */
    private Data data;

    public int getCharactersNum() {
        return data == null ? 0 : data.characters_num;
    }

    public int getVoiceNum() {
        return data == null ? 0 : data.voice_num;
    }

    public int getOutpatientNum() {
        return data == null ? 0 : data.outpatient_num;
    }

    public int getTotalNum() {
        return data == null ? 0 : data.total_num;
    }

    public long getLastNoticeTime() {
        return data == null ? 0L : data.last_notice_time;
    }

    public long getInterestNoticeTime() {
        return data == null ? 0L : data.interest_notice_time;
    }

    public int getPopularizationValue() {
        return data == null ? 0 : data.popularization_value;
    }

    /**
     * The field names are the server's JSON keys; a key that is absent keeps Java's default of
     * zero.
     */
    public static class Data {
        private int characters_num;
        private int voice_num;
        private int outpatient_num;
        private int total_num;
        private long last_notice_time;
        private long interest_notice_time;
        private int popularization_value;
    }
}
