package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 提交视频认证的返回
 * </pre>
 */

public class CommitAuthVideoResult extends YLResult {

}
