package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 变更密码 的返回
 * </pre>
 */

public class ChangePasswordResult extends YLResult {

}
