/*
 * Wraps a DataBean holding a count and a list of ListBean entries, each with a status and a list
 * of refuse_remark strings.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ModifyNoteResult(
    var data: DataBean
) : YLResult() {


    /**
     * These beans do not implement Serializable.
     */
    data class DataBean(
            var count: Int,
            var list: List<ListBean>
    ) {

        data class ListBean(
                var id: String,
                var title: String,
                val status: String,
                var doctor_submit_time: String,
                var allot_end_time: Int,
                var refuse_remark: List<String>
        )
    }
}
