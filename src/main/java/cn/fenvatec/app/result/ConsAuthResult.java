/*
 * Exposes the prescription-authorization status bar: its text, the URL it opens, and whether it
 * shows at all.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 处方认证状态 的返回结果
 * </pre>
 */

public class ConsAuthResult extends YLResult {

    private Data data;

    public String getStateDesc() {
        return this.data == null ? "" : this.data.desc;
    }

    public String getTargetUrl() {
        return this.data == null ? "" : this.data.url;
    }

    /**
     * 显示或隐藏整个状态条。
     */
    public boolean show() {
        // A missing payload hides the bar; otherwise the server's open flag decides.
        return this.data == null ? false : this.data.open;
    }

    public static class Data {
        private String desc;
        private boolean open;
        private String url;

        private Data() {}
    }
}
