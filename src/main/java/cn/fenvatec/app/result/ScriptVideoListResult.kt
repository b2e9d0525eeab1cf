/*
 * Holds one page of script video entries and the total page count; each entry carries times,
 * covers, video URLs, a duration and reason texts.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class ScriptVideoListResult(
    var data: DataBean,
) : YLResult() {
    data class DataBean(
        var list: List<ListBean>,
        val total_page: Int,
    ) {
        data class ListBean(
            val id: String,
            val title: String,
            var shot_time: Long,
            val video_litpic: String,
            val native_video_url: String,
            val source_duration: String,
            val cover_vertical: String,
            val cover_horizontal: String,
            val media_script: String,
            val review_time: Long,
            val reason_text: List<String>,
        )
    }
}
