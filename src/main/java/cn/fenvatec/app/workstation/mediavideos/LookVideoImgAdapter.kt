/*
 * Binds each image entry to a row that shows a numbered label and loads the image address into an
 * ImageView with Glide.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.widget.ImageView
import android.widget.TextView

import cn.fenvatec.app.R
import cn.fenvatec.app.result.LoadingVideoListResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.bumptech.glide.Glide

class LookVideoImgAdapter() :
    BaseQuickAdapter<LoadingVideoListResult.DataBean.ListBean.imageBean, BaseViewHolder>(R.layout.item_load_big_img) {
    public override fun convert(holder: BaseViewHolder, item: LoadingVideoListResult.DataBean.ListBean.imageBean) {
        // layoutPosition counts header rows, so with the single header the fragment adds, the
        // first image is labelled 第1张.
        val position = holder.layoutPosition
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        tvTitle.text = "第${position}张"
        Glide.with(context).asBitmap().load(item.image).into(ivImg);
    }
}
