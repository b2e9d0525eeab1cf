/*
 * Response type with no fields or methods of its own beyond YLResult.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class UserVoiceResult extends YLResult {
}
