/*
 * Binds image URL strings to square thumbnails sized so three fit across the screen width, loading
 * each one with Glide.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvatec.app.R;
import cn.fenvatec.common.AudioUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.bumptech.glide.Glide;
import unnamed.ScreenUtils;

/**
 * Consultation Image Adapter
 */
public class ConsImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ConsImageAdapter() {
        super(R.layout.cons_image_item);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        Context context = helper.itemView.getContext();
        ImageView mOrderBanner = helper.getView(R.id.iv_order_img);
        int screenWight = ScreenUtils.getScreenWidth(context);
        int pageMargin = AudioUtils.dp2px(context, 10) * 2;
        int imgDecorationMargin = AudioUtils.dp2px(context, 13) * 2;
        // Width minus two page margins of 10dp and two decoration margins of 13dp, split three
        // ways. For example, on a 1080-pixel screen where dp2px gives 30 and 39, the result is
        // (1080 − 60 − 78) / 3 = 314 pixels, used for both width and height.
        int imgWidth = (screenWight - pageMargin -imgDecorationMargin) / 3;
        mOrderBanner.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
        Glide
                .with(context)
                .load(item)
                .into(mOrderBanner);
    }
}
