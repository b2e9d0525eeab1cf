/*
 * Carries a YLResult whose data is one script record with its id, title, times, media and content
 * text, and make type.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ScriptDetailResult(val data: DataBean) : YLResult() {

    data class DataBean(
            val id: String,
            val title: String,
            val update_time: String,
            val media_script: String,
            val script_time: String,
            val script_status: Int?,
            val script_content: String,
            val updated: String,
            val make_type: String
    )
}
