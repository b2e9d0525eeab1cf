package cn.fenvatec.app.workstation.yaoqi

import android.view.View
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.Pharma
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PharmaListAdapter : BaseQuickAdapter<Pharma, BaseViewHolder>(R.layout.yaoqi_item_pharma) {

    init {
        // Registers the selector icon so its taps go to the adapter's child click listener instead
        // of the item click.
        addChildClickViewIds(R.id.iv_get_select)
    }

    override fun convert(holder: BaseViewHolder, item: Pharma) {
        holder.setText(R.id.yq_name, item.name)
        //设置提示数量
        val tv = holder.getView<TextView>(R.id.yq_msg_count)
        // Zero or a negative count hides the badge with GONE, so it takes up no space; views are
        // recycled, so both branches must set visibility.
        if (item.notice_count > 0) {
            tv.visibility = View.VISIBLE
            tv.text = item.notice_count.toString()
        } else
            tv.visibility = View.GONE
    }
}
