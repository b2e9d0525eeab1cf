/*
 * Holds a list of VideoRecordListResult.VideoRecord items; getVideoRecords hands back that same
 * list, or null when none was set.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class SearchVideoRecordResult extends YLResult {
    private List<VideoRecordListResult.VideoRecord> data; // 视频列表

    public List<VideoRecordListResult.VideoRecord> getVideoRecords() {
        return data;
    }
}
