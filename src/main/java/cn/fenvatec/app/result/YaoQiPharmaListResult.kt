/*
 * Wraps a single Data value as a Serializable YLResult.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult
import java.io.Serializable

data class YaoQiPharmaListResult(
    val data: Data
) : YLResult(), Serializable
