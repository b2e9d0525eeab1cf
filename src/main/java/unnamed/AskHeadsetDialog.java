package unnamed;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.HeadsetSpeechResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Asks whether the doctor records with a headset (shown once, see PopupDialogUtils); the answer
 * goes to the server (commitHeadsetSpeech) and the question is not asked again.
 */
public class AskHeadsetDialog extends PopupDialog {
    public AskHeadsetDialog() {
    }

    @Override
    public int getActionText() {
        return R.string.popup_headset_yes;
    }

    @Override
    public int getCancelText() {
        return R.string.popup_headset_no;
    }

    @Override
    public void onAction() {
        answer(true);
    }

    @Override
    public void onCancelAction() {
        answer(false);
    }

    public final void answer(boolean headset) {
        // Done first, so the question is not asked again even when the request below is never sent
        // or fails.
        SP.getInstance().disableAskHeadsetCount();
        FragmentActivity activity = getActivity();
        // Requests need a BaseActivity as their owner; on any other host only the local flag is
        // set.
        if (activity instanceof BaseActivity) {
            Map<String, String> params = new HashMap<>();
            // A missing popup or act id is sent as an empty act_id.
            params.put("act_id", popup == null || popup.getActId() == null ? "" : popup.getActId());
            // Sent as "1" for a headset and "0" for none.
            params.put("headset", headset ? "1" : "0");
            ApiClient.getInstance().request((BaseActivity<?>) activity, AppCBSApi.class, "commitHeadsetSpeech", params,
                    new ApiCallback<HeadsetSpeechResult>() {
                        @Override
                        public void onRequest(Call<HeadsetSpeechResult> call) {
                        }

                        @Override
                        public void onWaiting(Call<HeadsetSpeechResult> call) {
                        }

                        @Override
                        public void onResponse(Call<HeadsetSpeechResult> call, HeadsetSpeechResult response) {
                        }

                        @Override
                        public void onFailure(Call<HeadsetSpeechResult> call, Throwable throwable) {
                        }

                        @Override
                        public void onNoNetwork(Call<HeadsetSpeechResult> call) {
                        }
                    });
        }
        // Dismissed at once without waiting for the reply; allowing state loss keeps a late answer
        // from throwing.
        dismissAllowingStateLoss();
    }
}
