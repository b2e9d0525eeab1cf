/*
 * Returns video_url from the nested data, or an empty string when data is null. A null video_url
 * inside a present data still comes back as null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoRecordHelperResult extends YLResult {
    private Data data;

    public String getVideoUrl() {
        return data == null ? "" : data.video_url;
    }

    public static class Data {
        private String video_url;

        private Data() {}
    }
}
