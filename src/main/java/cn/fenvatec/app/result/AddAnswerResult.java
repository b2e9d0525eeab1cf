package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to adding an answer (voice, text or outpatient): only the common fields.
 */
public class AddAnswerResult extends YLResult {
}
