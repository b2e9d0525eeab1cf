/*
 * Response type that adds no fields or methods to YLResult.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class UserKnowledgeResult extends YLResult {
}
