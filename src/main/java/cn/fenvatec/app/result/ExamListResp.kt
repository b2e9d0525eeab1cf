/*
 * YLResult response carrying a current exam entry alongside a mutable list and a count.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ExamListResp(
    var data: DataBean
) : YLResult() {

    data class DataBean(
        var current: OutPatientExamInfo,
        var list: MutableList<OutPatientExamInfo>,
        val count: Int
    )
}
