/*
 * Holds one ResourceCallback in a final field set once in the constructor, so listener never
 * changes after construction and is read directly.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

/**
 * 持有传入的回调listener，构造时在主线程Looper上创建一个Handler。
 */
public final class MainHandlerHolder {
    public final ResourceCallback listener;

    public MainHandlerHolder(LoadContext loadContext, ResourceCallback resourceCallback, DecodeFormat decodeFormat) {
        new Handler(Looper.getMainLooper());
        this.listener = resourceCallback;
    }
}
