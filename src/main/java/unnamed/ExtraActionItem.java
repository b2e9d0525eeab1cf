package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.fenvatec.app.consultation.ConsDetailActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * The input board's item of a video consultation for prescribing (the top bar's prescription
 * action is hidden for video orders): starts the prescription of the order.
 */
public class ExtraActionItem implements IPluginModule {
    private final String mOrderNo;
    private final ConsDetailActivity mActivity;

    public ExtraActionItem(String orderNo, ConsDetailActivity activity) {
        mOrderNo = orderNo;
        mActivity = activity;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_agenda);
    }

    @Override
    public String obtainTitle(Context context) {
        return "开处方";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The activity owns the order and its prescription flow, so the click goes straight to it.
        mActivity.requestPrescription();
    }

    /**
     * The item starts nothing for a result, so there is nothing to handle here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
