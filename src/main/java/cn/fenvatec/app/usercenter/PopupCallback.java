/*
 * Handles the reply to the popup-info request started from the settings menu row. A successful
 * result is shown as popups over the row's activity through PopupDialogUtils, and every other
 * callback is left empty, so failure and missing network are silent.
 */
package cn.fenvatec.app.usercenter;

import androidx.fragment.app.Fragment;

import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.app.result.PopupResult;

import com.dalritec.core.base.BaseActivity;

import java.util.List;

import retrofit2.Call;

import unnamed.ApiCallback;

public class PopupCallback implements ApiCallback<PopupResult> {
    /**
     * Row that started the request; used only to find its fragment when the reply arrives.
     */
    public final UCSettingFragment.MenuViewHolder menuViewHolder;

    public PopupCallback(UCSettingFragment.MenuViewHolder holder) {
        menuViewHolder = holder;
    }

    @Override
    public void onRequest(Call<PopupResult> call) {
    }

    @Override
    public void onResponse(Call<PopupResult> call, PopupResult response) {
        if (response == null || !response.isSuccess()) {
            return;
        }
        // The fragment is looked up at reply time, because the screen may have closed while the
        // request ran.
        Fragment f = menuViewHolder.getFragment();
        if (f == null || f.getActivity() == null) {
            return;
        }
        BaseActivity activity = (BaseActivity) f.getActivity();
        if (activity == null) {
            return;
        }
        List<PopupResult.Popup> popupList = response.getPopups();
        PopupDialogUtils popupUtils = new PopupDialogUtils(activity);
        popupUtils.showPopupList(popupList);
    }

    @Override
    public void onNoNetwork(Call<PopupResult> call) {
    }

    @Override
    public void onFailure(Call<PopupResult> call, Throwable error) {
    }

    @Override
    public void onWaiting(Call<PopupResult> call) {
    }
}
