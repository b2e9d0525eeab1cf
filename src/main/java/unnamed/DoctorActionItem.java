package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.fenvatec.app.consultation.ConsDetailActivity;
import cn.fenvatec.app.consultation.ConsSuggestionsActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * The input board's item of a video consultation for the doctor's suggestion: opens the
 * suggestion screen of the order.
 */
public class DoctorActionItem implements IPluginModule {
    private final String mOrderNo;
    private final ConsDetailActivity mActivity;

    public DoctorActionItem(String orderNo, ConsDetailActivity activity) {
        mOrderNo = orderNo;
        mActivity = activity;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_edit);
    }

    @Override
    public String obtainTitle(Context context) {
        return "问诊建议";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(mActivity, ConsSuggestionsActivity.class);
        intent.putExtra("order_no", mOrderNo);
        mActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
