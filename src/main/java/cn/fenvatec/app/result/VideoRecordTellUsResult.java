package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Carries only the base result status; there is no payload.
 */
public class VideoRecordTellUsResult extends YLResult {
    // for no data
}
