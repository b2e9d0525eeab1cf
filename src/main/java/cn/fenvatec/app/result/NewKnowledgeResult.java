/*
 * Adds nothing to YLResult and carries only what YLResult carries.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class NewKnowledgeResult extends YLResult {
}
