/*
 * Shows each image URL as one grid cell loaded by Glide. The image view is registered as a child
 * click target, so the parent adapter's child-click listener fires when it is tapped.
 */
package cn.fenvatec.app.usercenter

import android.widget.ImageView
import cn.fenvatec.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide

class ModifyImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_modify_img_layout) {
    init {
        addChildClickViewIds(R.id.modify_img)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val modifyImg = holder.getView<ImageView>(R.id.modify_img)
        Glide.with(holder.itemView.context)
            .load(item)
            .into(modifyImg)
    }
}
