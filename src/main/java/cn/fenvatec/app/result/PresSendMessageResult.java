package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 方剂-发送消息接口
 */
public class PresSendMessageResult extends YLResult{

}
