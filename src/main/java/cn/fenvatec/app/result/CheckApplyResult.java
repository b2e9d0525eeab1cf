/*
 * Reports whether a doctor application was submitted, as a status code and a failure reason, with
 * defaults when the payload is absent.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 获取医生是否提交申请的返回结果
 * </pre>
 */

public class CheckApplyResult extends YLResult {

    private CheckApply data;

    public String getFailReason() {
        return this.data == null ? "" : this.data.fail_reason;
    }

    public int getStatus() {
        // A missing payload yields 0, which callers cannot tell apart from a server status of 0.
        return this.data == null ? 0 : this.data.status;
    }

    public static class CheckApply {
        private String fail_reason;
        private int status;

        public String getFailReason() {
            return this.fail_reason;
        }

        public int getStatus() {
            return this.status;
        }
    }
}
