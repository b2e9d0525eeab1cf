/*
 * Crop screen built on the base uCrop activity, with a back icon, a centred title and a completed
 * menu item in the toolbar.
 */
package cn.fenvatec.app.media;

import android.os.Bundle;

import cn.fenvatec.app.R;

import com.dalritec.core.media.image.ucrop.UCropActivity;

import java.util.HashMap;

import unnamed.ActivityViewModel;

public class ImageCropActivity extends UCropActivity<ActivityViewModel> {
    static {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbarNavigationIcon();
        setToolbarCenterTitle(R.string.image_crop_title);
        setToolbarMenu(R.menu.menu_completed_label);
    }

    @Override
    public void onMenuItemClick(int menuId, int itemId) {
        super.onMenuItemClick(menuId, itemId);
        // Only the completed item triggers the crop, and the loading dialog is shown first so
        // progress is visible while completeCrop runs.
        if (itemId == R.id.menu_id_completed) {
            showSimpleLoadDialog();
            completeCrop();
        }
    }
}
