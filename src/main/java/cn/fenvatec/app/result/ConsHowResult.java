/*
 * Exposes the help-page URL for new users and whether it has been read.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 新用户 询医、快速开处方 点击帮助的返回
 * </pre>
 */

public class ConsHowResult extends YLResult {

    private Data data;

    public String getUrl() {
        return data == null ? "" : data.url;
    }

    /**
     * 是否已读
     */
    public boolean isRead() {
        // A missing payload counts as unread; only read equal to 1 counts as read.
        return data != null && data.read == 1;
    }

    public static class Data {
        private String url;
        private int read;
    }
}
