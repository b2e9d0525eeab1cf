/*
 * Exposes the uniqueId returned after CA certification is submitted, or "" when the payload is
 * absent.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : CA认证 提交成功后的返回
 * </pre>
 */

public class CASignResult extends YLResult {

    private CASign data;

    public String getUniqueId() {
        return this.data == null ? "" : this.data.getUniqueId();
    }

    public static class CASign {
        private String uniqueId;

        public String getUniqueId() {
            return this.uniqueId;
        }
    }
}
