/*
 * Handles the server's answer to a pre-recording check for one list row. It shows and hides the
 * host fragment's loading state, and on success stores the returned duration limits and beauty
 * settings before opening the record through the row's view holder. The holder's soft host
 * reference is read again in every callback, so a collected or detached host skips all UI work. A
 * non-empty tip message delays opening until a dialog is confirmed, which runs
 * RecordCheckedRunnable. Error codes choose among three dialogs, and 45001 is handled separately
 * after the main branch.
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

public class RecordCheckCallback implements ApiCallback<VideoRecordCheckResult> {
    /**
     * The row that was checked; its id, title and script status are what openRecord receives.
     */
    public final VideoRecordListResult.VideoRecord record;
    /**
     * Holder that sent the check; it supplies the host reference and receives applyCheckResult and
     * openRecord.
     */
    public final YaoQiRecordAdapter.BaseRecordViewHolder holder;

    public RecordCheckCallback(YaoQiRecordAdapter.BaseRecordViewHolder holder,
                               VideoRecordListResult.VideoRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onRequest(Call<VideoRecordCheckResult> call) {
        BaseFragment host = this.holder.hostRef == null ? null :
                this.holder.hostRef.get();
        if (host != null) host.showLoading();
    }

    @Override
    public void onWaiting(Call<VideoRecordCheckResult> call) {
        // A waiting call is treated like a fresh request, so the loading indicator shows either
        // way.
        this.onRequest(call);
    }

    @Override
    public void onResponse(Call<VideoRecordCheckResult> call,
                           VideoRecordCheckResult result) {
        BaseFragment host = this.holder.hostRef == null ? null :
                this.holder.hostRef.get();
        if (host != null) host.hideLoading();
        if (result != null) {
            if (result.isSuccess()) {
                // Limits, beauty settings and noise level are all stored before the tip dialog or
                // openRecord runs, so either path opens the record with this response's values.
                SP.getInstance().setUgcDurationMax(result.getVideoMaxTime());
                // 获取最短录制时间
                SP.getInstance().setUgcDurationMin(result.getVideoMinTime());
                AppInitializer.setMaxRecordTime(result.getVideoMaxTime());

                SP.getInstance().saveVideoBeautifySettings(result);

                this.holder.applyCheckResult(result);

                SP.getInstance().saveVideoNsLevel(result);

                // A tip delays opening until the user confirms. With no host the dialog is not
                // shown and the record is never opened.
                if (!TextUtils.isEmpty(result.getTipMsg())) {
                    ShortTimeTipDialog fd = new ShortTimeTipDialog();
                    Bundle args = new Bundle();
                    args.putString("Message", result.getTipMsg());
                    fd.setArguments(args);
                    fd.setOnConfirmListener(new RecordCheckedRunnable(this));
                    if (host != null) fd.show(host.getChildFragmentManager(),
                            "WSVideoRecordShortTimeTipDialog");
                } else {

                    holder.openRecord(record.getId(), record.getTitle(),
                            record.getScript_status());
                }

            } else {
                // 45001 is left out here because the block after this branch gives it its own
                // dialog; 46000 and 46010 show a dialog only when the message is non-empty.
                if (host != null && result.getCode() != 45001) {
                    if (result.getCode() == 46000) {
                        String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg))
                            SP.getInstance().showErrorDialog(host, msg, RecordCheckCallback::noop);
                    } else if (result.getCode() == 46010) {
                        String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg))
                            SP.getInstance().showShortVideoErrorDialog(host, true, msg, "",
                                    host.getResString(R.string.video_record_str_33),
                                    () -> RecordCheckCallback.handleAuthGuide(host));
                    } else {
                        host.showConfirmDialog(result.getMsg(),
                                host.getResString(R.string.video_record_str_17),
                                null, null);
                    }
                }
            }
        } else {
            // A null result is reported as a network error.
            if (host != null) host.toast(host.getResString(R.string.error_network_error_tip));
        }


        // Runs after the branches above: for 45001 the error dialog's action returns to
        // MainActivity when an activity is still attached, and finishes the host either way.
        if (host != null && result != null && result.getCode() == 45001) {
            String msg = result.getMsg();
            if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(host, msg, () -> {
                FragmentActivity a = host.getActivity();
                if (a != null) host.startActivity(new Intent(a, MainActivity.class));
                host.finish();
            });
        }
    }

    /**
     * Empty action for the 46000 dialog, which only needs dismissing.
     */
    private static void noop() {
    }

    /**
     * Action for the 46010 dialog's extra button: opens the avatar editor on the same host.
     */
    private static void handleAuthGuide(BaseFragment host) {
        SP.getInstance().openAvatarEditor(host);
    }

    @Override
    public void onFailure(Call<VideoRecordCheckResult> call,
                          Throwable throwable) {
        BaseFragment host = this.holder.hostRef == null ? null :
                this.holder.hostRef.get();
        if (host != null) host.hideLoading();
        if (host != null) host.toast(host.getResString(R.string.error_network_error_tip));
    }

    @Override
    public void onNoNetwork(Call<VideoRecordCheckResult> call) {
        BaseFragment host = this.holder.hostRef == null ? null :
                this.holder.hostRef.get();
        if (host != null) host.hideLoading();
        // No-network uses a different message string from the network-error text shown by
        // onFailure.
        if (host != null) host.toast(host.getResString(R.string.dialog_text_m2));
    }
}
