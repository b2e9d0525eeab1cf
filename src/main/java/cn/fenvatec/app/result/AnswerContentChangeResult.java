package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to changing a required answer's text: the content as the server keeps it.
 */
public class AnswerContentChangeResult extends YLResult {
    private Data data;

    public String getContent() {
        // Never null: missing data or missing content gives an empty string.
        return data == null || data.content == null ? "" : data.content;
    }

    public static class Data {
        private String content;
    }
}
