/*
 * Carries an untyped response payload as a YLResult, with equality based only on data.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class BaseResp(val data: Any) : YLResult()
