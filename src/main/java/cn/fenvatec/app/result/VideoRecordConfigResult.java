/*
 * Returns the data list of strings as is: the same list reference, or null when absent, with no
 * copying or filtering.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class VideoRecordConfigResult extends YLResult {
    private List<String> data;

    public List<String> getConfigs() {
        return data;
    }
}
