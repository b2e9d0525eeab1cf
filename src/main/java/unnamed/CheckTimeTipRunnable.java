/*
 * Confirm action of the check tip dialog. It asks for more time on the record when the result says
 * so, then opens the record's recording or script page through the holder that ran the check.
 */
package unnamed;

import cn.fenvatec.app.result.VideoRecordCheckResult;

public class CheckTimeTipRunnable implements Runnable {
    private final CheckResultCallback callback;
    private final VideoRecordCheckResult result;

    public CheckTimeTipRunnable(CheckResultCallback callback, VideoRecordCheckResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // 需要时延长时间
        if (result.isTimeShow()) {
            callback.holder.expandTime(callback.record.getId());
        }

        // 拍摄提示框点击确定后跳转拍摄页
        callback.holder.openDetail(callback.record.getId(), callback.record.getTitle(), callback.record.getAnswerId(), callback.record.getHasScript());
    }
}
