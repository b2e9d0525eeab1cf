/*
 * Collects a handwritten stamp and submits it. A DrawView that fills the layout takes strokes at
 * one of three pen widths, normal by default. Saving rotates the drawn bitmap by -90 degrees,
 * scales it to 400×160, encodes it to a string and submits it with firmId and userId through
 * SignCallbacks. Leaving by the header back button, system back or the home item clears
 * SignCallbacks before finishing, while a successful submit finishes without clearing it.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.SignCallbacks;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.BitmapUtil;
import cn.org.bjca.sdk.core.v3.widget.DrawView;

public class StampActivity extends BaseYwxActivity implements View.OnClickListener {

    private DrawView drawView;

    /**
     * The target size of the stamp image, applied after the rotation in saveStamp.
     */
    private final int bitmapWidth = 400;
    private final int bitmapHeight = 160;

    private String userId;
    private String firmId;
    private String clientId;

    @Override
    public void goBack(View v) {
        // Clears the pending sign callbacks before closing, as onBackPressed and the home item
        // also do.
        SignCallbacks.getInstance().clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        SignCallbacks.getInstance().clear();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are resolved by resource name on every click rather than cached.
        if (id == (getIdByName("ywx_id_stamp_ll_clean"))) {
            drawView.clear();
        } else if (id == (getIdByName("ywx_id_stamp_ll_save"))) {
            saveStamp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResUtil.getLayoutId(this, "mo_ywx_module_activity_stamp");
        setContentView(layoutId);
        Intent intent = getIntent();
        clientId = intent.getStringExtra("clientId");
        firmId = intent.getStringExtra("firmId");
        userId = intent.getStringExtra("userId");
        initHeader();
        initDrawView();
        initPenViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SignCallbacks.getInstance().clear();
            this.finish();
        }
        // Returns true for every item, so all menu items are treated as handled, not only home.
        return true;
    }

    @Override
    public int getHeaderLayoutId() {
        return ResUtil.getLayoutId(getBaseContext(), "mo_ywx_module_actionbar_stamp");
    }

    private void initDrawView() {
        drawView = new DrawView(this);
        LinearLayout layout = findViewByName("ywx_id_stamp_layout");
        // MATCH_PARENT makes the drawing surface fill the container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        drawView.setLayoutParams(layoutParams);
        layout.addView(drawView);
    }

    private ImageView smallPenView;
    private ImageView normalPenView;
    private ImageView largePenView;

    /**
     * These widths are passed to DrawView.setPaintWidth. initPenViews starts with the normal
     * width, but no pen icon is marked as selected until the user taps one.
     */
    public final int penSmallWidth = 8;
    public final int penNormalWidth = 12;
    public final int penLargeWidth = 16;

    private void initPenViews() {
        largePenView = findViewByName("ywx_id_stamp_iv_pen_large");
        normalPenView = findViewByName("ywx_id_stamp_iv_pen_normal");
        smallPenView = findViewByName("ywx_id_stamp_iv_pen_small");
        findViewByName("ywx_id_stamp_ll_pen_small").setOnClickListener(penClickListener);
        findViewByName("ywx_id_stamp_ll_pen_normal").setOnClickListener(penClickListener);
        findViewByName("ywx_id_stamp_ll_pen_large").setOnClickListener(penClickListener);
        drawView.setPaintWidth(this.penNormalWidth);
    }

    private View.OnClickListener penClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All three icons are reset first, then only the tapped size is highlighted, so
            // exactly one pen shows as selected after a tap.
            smallPenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_normal"));
            normalPenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_normal"));
            largePenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_normal"));
            int id = v.getId();
            if (id == (getIdByName("ywx_id_stamp_ll_pen_small"))) {
                drawView.setPaintWidth(penSmallWidth);
                smallPenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_select"));
            } else if (id == (getIdByName("ywx_id_stamp_ll_pen_normal"))) {
                drawView.setPaintWidth(penNormalWidth);
                normalPenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_select"));
            } else if (id == (getIdByName("ywx_id_stamp_ll_pen_large"))) {
                drawView.setPaintWidth(penLargeWidth);
                largePenView.setImageResource(getMipmapIdByName("mo_ywx_stamp_pen_select"));
            }
        }
    };

    private int getMipmapIdByName(String name) {
        return ResUtil.getMipmapId(getBaseContext(), name);
    }

    private void saveStamp() {
        Bitmap bitmap = drawView.getResizeBitmap();
        // A null bitmap stops the save with a prompt to write first. In that case no loading
        // dialog is shown and nothing is sent.
        if (bitmap == null) {
            showToast("请手写后再保存");
            return;
        }
        DialogUtils.showLoading(this);
        // Rotates before scaling, so the 400×160 size applies to the rotated image.
        bitmap = BitmapUtil.rotateBitmap(bitmap, -90.0F);
        bitmap = BitmapUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
        String imageData = BitmapUtil.encodeToString(bitmap);
        SignCallbacks.getInstance().submitStamp(imageData, firmId, userId, new INet() {

            @Override
            public void callback(NetBean netBean) {
                // The dialog is closed before the result is checked. On failure the screen stays
                // open with the drawing, so the user can retry.
                DialogUtils.closeLoading();
                if (netBean.check()) {
                    StampActivity.this.finish();
                } else {
                    showToast(netBean.getMessage());
                }
            }
        });
    }
}
