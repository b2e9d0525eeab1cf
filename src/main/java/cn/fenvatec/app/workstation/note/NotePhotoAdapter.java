/*
 * Binds a note section's photo list to grid cells, taking each cell's layout from the item's type
 * number as registered in the constructor. Add-tile cells only decide whether the tile shows.
 * Photo cells set the delete icon from showDelete and load the image with Glide. The adapter
 * handles no clicks itself: taps on the two registered ids go to the child-click listener its
 * owner sets.
 */
package cn.fenvatec.app.workstation.note;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.fenvatec.app.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.PhotoItem;

/**
 * Photo grid with two item types: 1 is the add tile and 2 is a photo with an optional delete icon.
 */
public class NotePhotoAdapter  extends BaseMultiItemQuickAdapter<PhotoItem, BaseViewHolder> {

    /**
     * Read on every bind of a photo cell; writing the field directly skips the full refresh that
     * setShowDelete does, so cells already shown keep their old icon until they are bound again.
     */
    public boolean showDelete = true;

    public NotePhotoAdapter(List<PhotoItem> data) {
        super(data);


        addItemType(1, R.layout.item_img_add);
        addItemType(2, R.layout.item_photo);

        // Clicks on these ids are routed to the adapter's child-click listener. The handling lives
        // with the caller.
        addChildClickViewIds(R.id.add_img);
        addChildClickViewIds(R.id.iv_delete);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, PhotoItem item) {
        int viewType = holder.getItemViewType();
        switch (viewType){
            case 1:
                LinearLayout add_ll = holder.getView(R.id.ll_add);
                //数据达到6条时隐藏添加按钮
                if (getData().size() >= 6){
                    add_ll.setVisibility(View.GONE);
                }else {
                    add_ll.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                Context context = holder.itemView.getContext();
                ImageView iv_image = holder.getView(R.id.iv_image);
                ImageView iv_delete = holder.getView(R.id.iv_delete);
                if (showDelete){
                    iv_delete.setVisibility(View.VISIBLE);
                }else {
                    iv_delete.setVisibility(View.GONE);
                }
                // An empty path leaves whatever image the recycled holder last showed.
                if (!TextUtils.isEmpty(item.path)){
                    Glide.with(context).load(item.path).into(iv_image);
                }
                break;
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        // Refreshes every row, since every photo row's delete icon depends on this flag.
        notifyDataSetChanged();
    }
}
