/*
 * Holds one page of magazine articles and science videos from the server: a total count plus the
 * item list, each item a read-only AV record filled from JSON.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * <pre>
 *     desc   : 优来杂志 + 科普视频 的返回结果
 * </pre>
 */

public class ArticleVideoListResult extends YLResult {

    private Data data;

    public int getAVCount() {
        // Yields 0 when the payload is missing, so a missing payload reads the same as an empty
        // result.
        return data == null ? 0 : data.count;
    }

    public List<AV> getAVList() {
        // Unlike the count, this yields null rather than an empty list when the payload is
        // missing, so callers must null-check before iterating.
        return data == null ? null : data.data;
    }

    public static class Data {
        public int count;
        public List<AV> data;

        /**
         * Private constructor: code outside this file cannot build the payload, so it only comes
         * from deserialization.
         */
        private Data() {}
    }

    /**
     * 单个优来杂志或科普视频
     */
    public static class AV {

        private String addtime;
        private String description;
        private String id;
        private String litpic;
        private String title;
        private String url;
        private int playtimes;
        private int view_num;
        private String videotime;

        public String getAddtime() {
            return addtime;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getLitpic() {
            return litpic;
        }

        public int getPlaytimes() {
            return playtimes;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getVideotime() {
            return videotime;
        }

        public int getViewNum() {
            // Getter for the snake_case view_num field, renamed to camel case here.
            return view_num;
        }
    }
}
