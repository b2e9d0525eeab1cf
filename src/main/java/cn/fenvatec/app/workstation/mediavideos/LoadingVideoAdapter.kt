/*
 * Shows media entries in a load-more list with one of two row layouts, chosen by item type. Both
 * rows show the formatted online time, the title and the media title, and load cover_vertical into
 * a rounded image. The rows differ only in the corner flags passed to CornerTransform. Taps on the
 * copy, load and image-load buttons reach whatever child click listener the caller attaches.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.widget.ImageView

import cn.fenvatec.app.R
import cn.fenvatec.app.result.LoadingVidoeMultiItemEntity
import cn.fenvatec.common.AudioUtils

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import unnamed.CornerTransform
import unnamed.DateUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class LoadingVideoAdapter(list: MutableList<LoadingVidoeMultiItemEntity>?) :
    BaseMultiItemQuickAdapter<LoadingVidoeMultiItemEntity, BaseViewHolder>(list), LoadMoreModule {
    init {
        // Only views whose ids are registered here trigger the adapter's child click listener;
        // other views inside a row do not reach it.
        addChildClickViewIds(R.id.btn_copy)
        addChildClickViewIds(R.id.btn_load)
        addChildClickViewIds(R.id.btn_load_img)
        // item type 2 shows an image item, type 1 a video item
        addItemType(2, R.layout.item_loading_img)
        addItemType(1, R.layout.item_loading_video)
    }

    /**
     * holder.itemViewType is the type registered through addItemType, so every type other than 2
     * takes the else branch.
     */
    public override fun convert(holder: BaseViewHolder, item: LoadingVidoeMultiItemEntity) {
        val context = holder.itemView.context
        if (holder.itemViewType == 2) {
            val listBean = item.listBean
            // online_time is multiplied by 1000 before formatting, so a stored 90 reaches
            // formatDate as 90000.
            holder.setText(R.id.tv_date, DateUtils.formatDate(listBean.online_time * 1000))
            holder.setText(R.id.tv_title, listBean.title)
            holder.setText(R.id.tv_sign, listBean.media_title)
            val ivImg = holder.getView<ImageView>(R.id.iv_media_img)
            val roundedCorners = CornerTransform(
                context,
                AudioUtils.dp2px(context, 6f)
            )
            roundedCorners.setCorners(true, false, false, false)
            val options = RequestOptions.bitmapTransform(roundedCorners)
            Glide.with(context).asBitmap().load(listBean.cover_vertical).apply(options).into(ivImg)
        } else {
            val listBean = item.listBean
            holder.setText(R.id.tv_date, DateUtils.formatDate(listBean.online_time * 1000))
            holder.setText(R.id.tv_title, listBean.title)
            holder.setText(R.id.tv_sign, listBean.media_title)
            val ivImg = holder.getView<ImageView>(R.id.iv_media_img)
            val roundedCorners = CornerTransform(
                context,
                AudioUtils.dp2px(context, 6f)
            )
            // The flags here differ from the other branch only in the third position, which is
            // true in this branch.
            roundedCorners.setCorners(true, false, true, false)
            val options = RequestOptions.bitmapTransform(roundedCorners)
            Glide.with(context).asBitmap().load(listBean.cover_vertical).apply(options).into(ivImg)
        }
    }
}
