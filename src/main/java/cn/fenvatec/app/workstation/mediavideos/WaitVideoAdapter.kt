/*
 * Binds each video list entry into an item_wait_video row: a formatted shot date, the title, and a
 * cover bitmap loaded by Glide with a corner transform whose radius is 5dp converted to pixels.
 * Implementing LoadMoreModule gives the adapter the loadMoreModule that the list fragments use for
 * paging.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.content.Context
import android.widget.ImageView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.ScriptVideoListResult
import cn.fenvatec.common.AudioUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import unnamed.CornerTransform
import unnamed.DateUtils

class WaitVideoAdapter : BaseQuickAdapter<ScriptVideoListResult.DataBean.ListBean, BaseViewHolder>(R.layout.item_wait_video), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ScriptVideoListResult.DataBean.ListBean) {
        val context: Context = holder.itemView.getContext()
        // shot_time is multiplied by 1000 before formatting, so a value of 1700 reaches formatTime
        // as 1700000.
        holder.setText(R.id.tv_date, DateUtils.formatTime(item.shot_time*1000))
        holder.setText(R.id.tv_title, item.title)
        val transform = CornerTransform(context, AudioUtils.dp2px(context, 5f))
        transform.setCorners(true, true, false, false)
        val options = RequestOptions.bitmapTransform(transform)
        Glide.with(context)
                .asBitmap()
                .load(item.video_litpic)
                .apply(options)
                .into(holder.getView<ImageView>(R.id.iv_img))
    }
}
