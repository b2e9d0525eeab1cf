package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 绑定手机号 的返回
 */
public class ChangePhoneResult extends YLResult {

}
