/*
 * Carries a YLResult payload of note entries and a count; unlike PassNoteResult, count is a String
 * and only doctor_submit_time is mutable.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ReviewNoteResult(val data: DataBean) : YLResult() {

    data class DataBean(
            val count: String,
            val list: MutableList<ListBean>
    ) {

        data class ListBean(
                val id: String,
                val title: String,
                val doctor_id: String,
                var doctor_submit_time: String,
                val viewurl:String
        )
    }
}
