/*
 * YLResult response whose payload holds a bind_status flag and a bind_num count.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class GetNoteItemResult(
    val data: DataBean
) : YLResult() {

    data class DataBean(
        val bind_status: Boolean,//状态:false:已经领过,true:可以领
        val bind_num: Int
    )
}
