/*
 * Declares no members of its own and carries only what YLResult provides.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class ContactResult extends YLResult {
}
