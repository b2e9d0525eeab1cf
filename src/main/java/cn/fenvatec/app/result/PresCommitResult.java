/*
 * Declares no members of its own; all of its behaviour comes from YLResult.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresCommitResult extends YLResult {

}
