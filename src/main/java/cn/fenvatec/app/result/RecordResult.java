/*
 * A result type that adds nothing beyond the inherited YLResult members.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class RecordResult extends YLResult{

}
