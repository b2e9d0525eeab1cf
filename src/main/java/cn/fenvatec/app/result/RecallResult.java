/*
 * Reads an appeal response whose only payload is content text, returning "" when data is missing.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 申诉
 */
public class RecallResult extends YLResult {

    private Appeal data;

    public String getContent() {
        return data==null?"":data.content;
    }

    public static class Appeal {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
