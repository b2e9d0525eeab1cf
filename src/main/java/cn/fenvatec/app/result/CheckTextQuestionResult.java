package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * <pre>
 *     desc   : 校验图形验证码 的返回
 * </pre>
 */
public class CheckTextQuestionResult extends YLResult {

}
