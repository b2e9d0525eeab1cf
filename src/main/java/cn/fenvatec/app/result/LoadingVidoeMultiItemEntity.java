/*
 * Pairs one video-list entry with an item type so a multi-item list adapter can choose its layout.
 */
package cn.fenvatec.app.result;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LoadingVidoeMultiItemEntity implements MultiItemEntity {

    public LoadingVideoListResult.DataBean.ListBean listBean;

    private int itemType;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMG = 2;

    /**
     * Leaves itemType at 0, which matches neither TYPE_VIDEO nor TYPE_IMG, and listBean null.
     */
    public LoadingVidoeMultiItemEntity() {
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public LoadingVidoeMultiItemEntity(int itemType, LoadingVideoListResult.DataBean.ListBean listBean) {
        this.itemType = itemType;
        this.listBean = listBean;
    }
}
