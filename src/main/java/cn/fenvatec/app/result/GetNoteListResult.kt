/*
 * YLResult response carrying a mutable list of ListBean entries, a mutable bind_num, allow_max_num
 * and totalPage, where each entry's isGetNote starts false.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class GetNoteListResult(
    var data: DataBean
) : YLResult() {

    data class DataBean(
        var list: MutableList<ListBean>,
        var bind_num: Int,//已经领完优惠券的数量
        val allow_max_num: Int,// 最大可领取个数
        val totalPage: Int
    ) {

        data class ListBean(
            val id: String,//券id
            val title: String,//标题
            var isGetNote: Boolean = false//本地数据,是否已领
        )
    }
}
