/*
 * A Handler that passes location results to a listener on its looper's thread. Only messages with
 * what equal to 1 are handled, with obj cast to the location type. Any Throwable, including a
 * failed cast, is caught and passed to l2.b along with two tag strings.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.amap.mapcore.Inner_3dMap_location;

/**
 * 接收定位结果消息,交给listener处理
 */
public final class LocationHandler extends Handler {
    public LocationResultListener listener = null;

    public LocationHandler(Looper looper, LocationResultListener listener) {
        super(looper);
        this.listener = listener;
    }

    /**
     * The no-looper Handler constructor uses the calling thread's looper, so this one must run on
     * a thread that has one.
     */
    public LocationHandler(LocationResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case 1:
                // With no listener, the result is dropped silently.
                if (this.listener != null) {
                    this.listener.onLocationResult((Inner_3dMap_location) msg.obj);
                }
            }

        } catch (Throwable e) {
            com.amap.api.mapcore.util.l2.b(e, "ClientResultHandler", "RESULT_LOCATION_FINISH");
        }

    }
}
