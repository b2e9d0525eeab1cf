/*
 * Binds each claimable note row with its title and a claim label whose selected state and text
 * follow isGetNote. The label is registered for child clicks, so the hosting fragment receives
 * taps on it through its item-child click listener.
 */
package cn.fenvatec.app.workstation.note

import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.GetNoteListResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NoteGetAdapter : BaseQuickAdapter<GetNoteListResult.DataBean.ListBean, BaseViewHolder>(R.layout.item_note_get_note), LoadMoreModule {
    init {
        addChildClickViewIds(R.id.iv_get_select)
    }
    override fun convert(holder: BaseViewHolder, item: GetNoteListResult.DataBean.ListBean) {
        holder.setText(R.id.tv_get_title,item.title)
        val get = holder.getView<TextView>(R.id.iv_get_select)
        get.isSelected = item.isGetNote
        if (item.isGetNote){
            get.text = "已领取"
        }else{
            get.text = "领取"
        }
    }
}
