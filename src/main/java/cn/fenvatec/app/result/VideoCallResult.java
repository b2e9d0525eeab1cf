package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 视频通话
 */
public class VideoCallResult extends YLResult {
}
