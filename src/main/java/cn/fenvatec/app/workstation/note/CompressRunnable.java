/*
 * Compresses one image file and reports the new path. run builds an output file name, calls
 * ApiClient.compressImage with fixed JPEG settings and the image directory from SP, then posts a
 * CompressResultRunnable to the view. The listener therefore gets the path through the view's
 * message queue.
 */
package cn.fenvatec.app.workstation.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.ApiClient;

import java.util.Locale;

import unnamed.CompressListener;
import unnamed.ImageSize;

public class CompressRunnable implements Runnable {

    public final String path;
    public final Context context;
    public final View view;
    public final CompressListener listener;

    public CompressRunnable(WSNoteWritingFragment ff, String path, Context context, View view, CompressListener onListener) {
        this.path = path;
        this.context = context;
        this.view = view;
        this.listener = onListener;
    }

    @Override
    public void run() {
        // Takes the text after the last dot, for example "img/a.png" gives "png"; with no dot,
        // lastIndexOf returns -1 and the whole path is used.
        String fileSuffix = path.substring(path.lastIndexOf(".") + 1);
        // compress from file path
        ImageSize size = new ImageSize<>(765, 1020);
        final String cPath = ApiClient.getInstance().compressImage(context,96, size, Bitmap.CompressFormat.JPEG,
                path, SP.getInstance().getImageDir(), String.format(Locale.CHINESE, "compress_ua%s%s%s.%s",
                SP.getInstance().getUid(), System.currentTimeMillis(), SP.getInstance().getUid(), fileSuffix), 10000L);
        view.post(new CompressResultRunnable(this,  cPath));
    }
}
