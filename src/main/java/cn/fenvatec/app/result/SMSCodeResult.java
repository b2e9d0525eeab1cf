package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 短信验证码
 */
public class SMSCodeResult extends YLResult{
}
