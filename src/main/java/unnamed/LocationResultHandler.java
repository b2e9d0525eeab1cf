package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.amap.mapcore2d.Inner_3dMap_location;

/**
 * Passes location results to the listener on the given looper. The one-argument constructor binds
 * to the calling thread's looper.
 */
public final class LocationResultHandler extends Handler {
    public LocationResultListener listener = null;
    public LocationResultHandler(Looper mainLooper, LocationResultListener locationResultListener) {
        super(mainLooper);
        this.listener = locationResultListener;
    }

    public LocationResultHandler(LocationResultListener locationResultListener) {
        this.listener = locationResultListener;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Only what == 1 is handled, and obj must be an Inner_3dMap_location. A cast failure
            // or listener exception is logged and swallowed.
            case 1:
                try {
                    if (this.listener != null) {
                        this.listener.onLocationResult((Inner_3dMap_location) message.obj);
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    com.amap.api.mapcore2d.l1.b(th, "ClientResultHandler", "RESULT_LOCATION_FINISH");
                    return;
                }
            default:
                return;
        }
    }
}
