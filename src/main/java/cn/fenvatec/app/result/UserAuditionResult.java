/*
 * Audition is shown only when data exists and its is_audition is 0, which is also what an unset
 * is_audition reads.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 调查体验弹框显示与隐藏
 */

public class UserAuditionResult extends YLResult {
    private Data data;

    public boolean showAudition() {
        return data != null && data.showAudition();
    }

    public static class Data {
        private int is_audition;

        public boolean showAudition() {
            return is_audition == 0;
        }
    }
}
