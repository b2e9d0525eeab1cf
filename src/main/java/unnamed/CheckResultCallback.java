/*
 * Handles the server's reply to the check a countdown row runs before recording. On success it
 * saves the duration limits and the beauty and noise settings through SP, copies them into
 * AppInitializer, and pushes the beauty values into the holder. It then either shows a tip dialog,
 * whose confirm runs CheckTimeTipRunnable, or opens the recording page at once. Failures show a
 * dialog or a toast chosen by the result code. Code 45001 is handled after the main branch: a
 * dialog returns to MainActivity and finishes the fragment. Every UI step goes through the
 * holder's soft fragment reference and is skipped once that reference is cleared.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordListResult;

import com.dalritec.core.base.BaseFragment;

import retrofit2.Call;

public class CheckResultCallback implements ApiCallback<VideoRecordCheckResult> {
    /**
     * Holder and record are public so CheckTimeTipRunnable can reach them when it extends time and
     * opens the detail page.
     */
    public final VideoRecordAdapter.CountdownViewHolder holder;
    public final VideoRecordListResult.VideoRecord record;

    public CheckResultCallback(VideoRecordAdapter.CountdownViewHolder holder, VideoRecordListResult.VideoRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onRequest(Call<VideoRecordCheckResult> call) {
        // The fragment may be gone by the time the request starts; a null reference or a cleared
        // referent just skips the loading indicator.
        BaseFragment fragment = holder.fragmentRef == null ? null : holder.fragmentRef.get();
        if (fragment != null) {
            fragment.showLoading();
        }
    }

    @Override
    public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult result) {
        BaseFragment fragment = holder.fragmentRef == null ? null : holder.fragmentRef.get();
        if (fragment != null) {
            fragment.hideLoading();
        }

        if (result != null) {
            if (result.isSuccess()) {
                // 保存当前录制时长上限
                SP.getInstance().setUgcDurationMax(result.getVideoMaxTime());
                SP.getInstance().setUgcDurationMin(result.getVideoMinTime());
                // The maximum goes both to SP and to AppInitializer, while the minimum goes only
                // to SP.
                AppInitializer.setMaxRecordTime(result.getVideoMaxTime());

                // 保存新的美颜配置数据
                SP.getInstance().saveVideoBeautifySettings(result);

                // Besides being saved, the same result is copied value by value into
                // AppInitializer through the holder.
                holder.applyBeautyConfig(result);

                // 保存降噪开关
                SP.getInstance().saveVideoNsLevel(result);

                // A non-empty tip message delays navigation until the user confirms the dialog; if
                // the fragment is gone, the dialog is not shown and nothing opens.
                if (!TextUtils.isEmpty(result.getTipMsg())) {
                    ShortTimeTipDialog dialog = new ShortTimeTipDialog();
                    Bundle args = new Bundle();
                    args.putString("Message", result.getTipMsg());
                    dialog.setArguments(args);

                    // The runnable keeps this callback and the result so the confirm step can
                    // first ask for more time when the result requests it.
                    dialog.setOnConfirmListener(new CheckTimeTipRunnable(this, result));
                    if (fragment != null) {
                        dialog.show(fragment.getChildFragmentManager(), "WSVideoRecordShortTimeTipDialog");
                    }
                } else {
                    // 跳转拍摄页
                    holder.openDetail(record.getId(), record.getTitle(), record.getAnswerId(), record.getHasScript());
                }
            } else {
                // 45001 单独处理
                if (fragment != null && 45001 != result.getCode()) {
                    // For 46000, a plain error dialog is shown with a close action that does
                    // nothing; an empty message shows nothing at all.
                    if (result.getCode() == 46000) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg,
                                    () -> {
                                        // nothing
                                    });
                        }
                    } else if (result.getCode() == 46010) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            // For 46010, the dialog's button, labelled with video_record_str_33,
                            // opens the avatar editor; an empty message again shows nothing.
                            SP.getInstance().showShortVideoErrorDialog(fragment, true, msg,
                                    "", fragment.getResString(R.string.video_record_str_33),
                                    () -> SP.getInstance().openAvatarEditor(fragment));
                        }
                    } else {
                        // Any other failing code shows the server message in a confirm dialog.
                        fragment.showConfirmDialog(result.getMsg(), fragment.getResString(R.string.video_record_str_17), null, null);
                    }
                }
            }
        } else {
            // A null result is reported as a network error.
            if (fragment != null) {
                fragment.toast(fragment.getResString(R.string.error_network_error_tip));
            }
        }

        // 45001: 提示后跳转首页
        if (fragment != null && result != null && 45001 == result.getCode()) {
            // This runs after the branch above, so for 45001 only this dialog appears. Confirming
            // it starts MainActivity when an activity is still attached and finishes the fragment
            // either way.
            final String msg = result.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                SP.getInstance().showErrorDialog(fragment, msg, () -> {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        fragment.startActivity(intent);
                    }
                    fragment.finish();
                });
            }
        }
    }

    @Override
    public void onNoNetwork(Call<VideoRecordCheckResult> call) {
        BaseFragment fragment = holder.fragmentRef == null ? null : holder.fragmentRef.get();
        if (fragment != null) {
            fragment.hideLoading();
            // No-network uses dialog_text_m2, while a failure uses error_network_error_tip.
            fragment.toast(fragment.getResString(R.string.dialog_text_m2));
        }
    }

    @Override
    public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
        BaseFragment fragment = holder.fragmentRef == null ? null : holder.fragmentRef.get();
        if (fragment != null) {
            fragment.hideLoading();
            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
        }
    }

    @Override
    public void onWaiting(Call<VideoRecordCheckResult> call) {
        // Waiting is handled like a new request and shows the loading indicator again.
        onRequest(call);
    }
}
