/*
 * Compresses one image on a background thread and reports the new path. run() calls
 * ApiClient.compressImage with JPEG as the format, writing into the app image directory under a
 * generated name. It then posts a CompressResultPoster to the task's view so the listener is
 * called on the UI thread.
 */
package cn.fenvatec.app.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.ApiClient;

import java.util.Locale;

import unnamed.CompressListener;
import unnamed.ImageSize;

/**
 * 图片压缩任务
 */
public class CompressTask implements Runnable {
    public final String path;
    public final Context context;
    public final View view;
    public final CompressListener listener;

    public CompressTask(String path, Context context, View view, CompressListener listener) {
        this.path = path;
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        // If there is no dot, the index is -1 + 1 = 0, so the whole path becomes the extension.
        // "/a/p.png" yields "png".
        String extName = path.substring(path.lastIndexOf(".") + 1);
        ImageSize max = new ImageSize<>(765, 1020);
        // The name is uid + millis + uid + extension. For example, uid "42", millis 123 and "png"
        // give "compress_ua4212342.png".
        final String newPath = ApiClient.getInstance().compressImage(context, 96, max,
                Bitmap.CompressFormat.JPEG, path, SP.getInstance().getImageDir(),
                String.format(Locale.CHINESE, "compress_ua%s%s%s.%s",
                        SP.getInstance().getUid(), System.currentTimeMillis(),
                        SP.getInstance().getUid(), extName),
                10000L);
        view.post(new CompressResultPoster(this, newPath));
    }
}
