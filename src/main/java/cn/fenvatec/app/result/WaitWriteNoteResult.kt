/*
 * Holds a count and a list of entries, each with ids, a title, a status and an end time.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class WaitWriteNoteResult(val data: DataBean) : YLResult() {
    data class DataBean(
        val count: Int,
        val list: List<ListBean>
    ) {
        data class ListBean(
            val id: String,
            val qid: String,
            val doctor_id: String,
            var allot_end_time: Int,
            val title: String,
            val status: String
        )
    }
}
