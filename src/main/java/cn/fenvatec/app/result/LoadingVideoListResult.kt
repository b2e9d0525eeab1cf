/*
 * Models a video list: the result wraps a DataBean holding a list of ListBean entries plus
 * total_page, and each entry nests its own imageBean records.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult
import java.io.Serializable

data class LoadingVideoListResult(
    var data: DataBean
) : YLResult() {


    /**
     * All three nested beans implement Serializable, so any field type added to them must also be
     * serializable.
     */
    data class DataBean(
            var list: List<ListBean>,
            val total_page: Int
    ) : Serializable {

        data class ListBean(
                val id: String,
                val title: String,
                val media_title: String,
                val online_video_url: String,
                val online_time: Long,
                val cover_vertical: String,
                val cover_horizontal: String,
                val type: Int,
                var img_list: List<imageBean>
        ) : Serializable{

            data class imageBean(
                    val  image: String,
                    val id:String
            ) : Serializable
        }
    }
}
