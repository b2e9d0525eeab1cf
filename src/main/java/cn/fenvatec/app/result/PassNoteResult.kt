/*
 * Carries a YLResult payload holding a count and a mutable list of note entries, each with an id,
 * titles, a submit time and a view URL.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class PassNoteResult(var data: DataBean) : YLResult() {

    data class DataBean(
            var list: MutableList<ListBean>,
            var count: Int
    ) {

        data class ListBean(
                var id: String,
                var title: String,
                var doctor_submit_time: String,
                var titleup: String,
                val viewurl:String

        )
    }
}
