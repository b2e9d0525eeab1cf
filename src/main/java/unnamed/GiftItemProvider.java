package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.consultation.ConsDetailActivity;
import cn.fenvatec.app.result.ConsReceiveResult;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The input board's gift item: after a confirmation it gives the patient of the order more
 * messages (giveUserNum) and reloads the order. Its title is the order's tip.
 */
public class GiftItemProvider implements IPluginModule {
    private final String mOrderNo;
    private final String mTip;
    private final ConsDetailActivity mActivity;

    public GiftItemProvider(String orderNo, String tip, ConsDetailActivity activity) {
        mOrderNo = orderNo;
        mTip = tip;
        mActivity = activity;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_send);
    }

    @Override
    public String obtainTitle(Context context) {
        // The tip is both the title and the question, so they read the same.
        return mTip;
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Only confirm gets an action; cancelling sends nothing.
        mActivity.showConfirmDialog(mTip + "？", "取消", "确定", this::giveUserNum, null, null);
    }

    private void giveUserNum() {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", mOrderNo);
        mActivity.request(AppCBSApi.class, "giveUserNum", params, new ApiCallback<ConsReceiveResult>() {
            @Override
            public void onRequest(Call<ConsReceiveResult> call) {
            }

            @Override
            public void onWaiting(Call<ConsReceiveResult> call) {
            }

            @Override
            public void onResponse(Call<ConsReceiveResult> call, ConsReceiveResult response) {
                // A null response gives no toast and no reload.
                if (response == null) {
                    return;
                }
                // The server's message shows on success and failure alike; only success reloads
                // the order.
                mActivity.toast(response.getMsg());
                if (response.isSuccess()) {
                    mActivity.loadConsultationDetail(false, false, false);
                }
            }

            // Request failures and no network stay silent: the user sees no toast.
            @Override
            public void onFailure(Call<ConsReceiveResult> call, Throwable throwable) {
            }

            @Override
            public void onNoNetwork(Call<ConsReceiveResult> call) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
