/*
 * Gives access to next_question_id from the nested data. getNextId turns a missing data object
 * into an empty string but passes a null next_question_id through.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordCommitResult extends YLResult {
    private Data data;

    public String getNextId() {
        return data == null ? "" : data.getNextId();
    }

    public static class Data {
        private String next_question_id;

        private Data() {}

        public String getNextId() {
            return next_question_id;
        }
    }
}
