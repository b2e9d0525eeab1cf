package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 问题反馈
 */
public class QuestionFeedbackResult extends YLResult{

}
