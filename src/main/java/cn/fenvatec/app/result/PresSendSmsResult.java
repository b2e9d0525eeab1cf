package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 方剂-发送短信接口
 */
public class PresSendSmsResult extends YLResult{

}
