/*
 * Grid adapter for a message's image URLs. Each item sizes its image view to a square cell and
 * loads the URL into it with Glide.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvatec.common.AudioUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.bumptech.glide.Glide;
import unnamed.ScreenUtils;

public class VideoMessageImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public VideoMessageImageAdapter() {
        super(R.layout.cons_image_item);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, String item) {
        ImageView iv_order_img = baseViewHolder.getView(R.id.iv_order_img);
        Context context = baseViewHolder.itemView.getContext();
        int scW = ScreenUtils.getScreenWidth(context);
        // three images per row, minus outer and inner margins
        int w3 = (scW - (AudioUtils.dp2px(context, 15) * 2) - (AudioUtils.dp2px(context, 24) * 2)) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w3, w3);
        iv_order_img.setLayoutParams(params);
        Glide.with(context).load(item).into(iv_order_img);
    }
}
