/*
 * Wraps one flat DataBean of counters, with amount held as a String and all the others as Int.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class NoteHomeResult(
        var data: DataBean
) : YLResult() {
    data class DataBean(
            var amount: String,
            var bind_num: Int,
            var audit: Int,
            var update: Int,
            var pass: Int,
            var online: Int
    )
}
