/*
 * Exposes a score and message from an optional Data payload, with defaults when data is null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class ScoreMessageResult extends YLResult {
    private Data data;

    /**
     * Gives an empty string only when data is null; with data present but mes unset, it returns
     * null.
     */
    public String getMessage() {
        return data == null ? "" : data.mes;
    }

    public int getScore() {
        return data == null ? 0 : data.mark;
    }

    /**
     * True only when data exists and mark is nonzero, so a score of 0 is hidden.
     */
    public boolean show() {
        return data != null && data.mark != 0;
    }

    public static class Data {
        private String mes;
        private int mark;

        private Data() {
        }
    }
}
