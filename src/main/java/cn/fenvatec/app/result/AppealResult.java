package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to an appeal (answers, case shares, video records): the notice to show about it.
 */
public class AppealResult extends YLResult {
    private Data data;

    /**
     * Never null: an empty string when there is no data or no notice.
     */
    public String getAppeal_notice() {
        return data == null || data.appeal_notice == null ? "" : data.appeal_notice;
    }

    public static class Data {
        private String appeal_notice;
    }
}
