/*
 * Extends YLResult with a payload whose item list is mutable while its counts stay read-only.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ConsListResp(
    var data: DataBean
) : YLResult() {

    data class DataBean(
        var list: MutableList<ConsListItem>,
        val count: Int,
        val noread_count: Int,
        val tip: String//顶部提示
    )
}
