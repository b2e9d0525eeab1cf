package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 校验验证码 的返回
 * </pre>
 */

public class CheckInviteCodeResult extends YLResult {

}
