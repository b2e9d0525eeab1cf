/*
 * Carries the unread-evaluation reply: its text fields normalized to "" and a flag for showing a
 * red hint.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 详情评价用户未点击数量的返回结果
 * </pre>
 */

public class AskbdevaluateResult extends YLResult {

    private Data data;

    public String getEvaluate() {
        // Null and empty both become "", so callers can show the value without a null check.
        return (data == null || TextUtils.isEmpty(data.evaluate)) ? "" : data.evaluate;
    }

    public String getText() {
        return (data == null || TextUtils.isEmpty(data.str)) ? "" : data.str;
    }

    /**
     * 跳转Webview的url
     */
    public String getUrl() {
        return (data == null || TextUtils.isEmpty(data.url)) ? "" : data.url;
    }

    /**
     * 是否显示红色提示
     */
    public boolean showRedTip() {
        // Only the exact string "1" turns the hint on; null, "0", any other value or a missing
        // payload leave it off.
        return data == null ? false : "1".equals(data.no_read);
    }

    public static class Data {
        private String evaluate;
        private String no_read;
        private String str;
        private String url;

        private Data() {}
    }
}
