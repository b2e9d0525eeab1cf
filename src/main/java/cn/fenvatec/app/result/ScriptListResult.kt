/*
 * Wraps one page of script entries with the total page count, as a YLResult subclass.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ScriptListResult(
    var data: DataBean
) : YLResult() {


    data class DataBean(
        var list: List<ListBean>,
        val total_page: Int,
    ) {
        data class ListBean(
            val id: String,
            val title: String,
            var update_time: String,
            val make_type: String?,
        )
    }
}
