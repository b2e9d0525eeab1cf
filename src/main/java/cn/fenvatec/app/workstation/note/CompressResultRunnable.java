/*
 * Passes a compressed image path to the listener of the CompressRunnable that made it, and does
 * nothing if that listener is null; CompressRunnable posts it to a view, so it runs on that view's
 * thread.
 */
package cn.fenvatec.app.workstation.note;

import unnamed.CompressListener;

public class CompressResultRunnable implements Runnable {

    public final CompressRunnable compressRunnable;
    public final String compressedPath;

    public CompressResultRunnable(CompressRunnable compressRunnable, String compressedPath) {
        this.compressRunnable = compressRunnable;
        this.compressedPath = compressedPath;
    }

    @Override
    public void run() {
        CompressListener listener = this.compressRunnable.listener;
        if (listener != null) {
            listener.onCompressFinish(compressedPath);
        }
    }
}
