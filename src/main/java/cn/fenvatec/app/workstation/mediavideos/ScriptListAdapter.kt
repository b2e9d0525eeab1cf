/*
 * Binds each script list row: the title, the update time, and a tv_flag marker shown only for rows
 * whose make_type is the string "5". It also supports load-more and reports taps on iv_get_select
 * through the adapter's child-click listener.
 */
package cn.fenvatec.app.workstation.mediavideos

import cn.fenvatec.app.R
import cn.fenvatec.app.result.ScriptListResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ScriptListAdapter :
    BaseQuickAdapter<ScriptListResult.DataBean.ListBean, BaseViewHolder>(R.layout.item_script),
    LoadMoreModule {
    init {
        addChildClickViewIds(R.id.iv_get_select)
    }

    override fun convert(holder: BaseViewHolder, item: ScriptListResult.DataBean.ListBean) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_time, "更新时间：${item.update_time}")
        // The comparison is against the string "5", not a number, so a make_type of "05" leaves
        // the flag hidden.
        holder.setVisible(R.id.tv_flag, item.make_type == "5")
    }

}
