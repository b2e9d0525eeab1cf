/*
 * Runs on the UI thread after CompressTask posts it to its view, and passes the compressed image
 * path to the task's listener if there is one.
 */
package cn.fenvatec.app.usercenter;

import unnamed.CompressListener;

/**
 * 回调压缩图片结果
 */
public class CompressResultPoster implements Runnable {
    public final CompressTask task;
    public final String newPath;

    public CompressResultPoster(CompressTask task, String newPath) {
        this.task = task;
        this.newPath = newPath;
    }

    @Override
    public void run() {
        // 更新新的图片地址
        CompressListener listener = task.listener;
        if (listener != null) {
            listener.onCompressFinish(newPath);
        }
    }
}
