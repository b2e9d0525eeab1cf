package unnamed;

import com.dalritec.core.base.BaseApplication;

/**
 * The face verification flow's way back to the app: when the success page is closed, the screens
 * get the event "FaceVerifyClosed".
 */
public final class VerifyFlow {
    public static final String EVENT_CLOSED = "FaceVerifyClosed";

    private VerifyFlow() {
    }

    public static void notifyClosed() {
        BaseApplication application = BaseApplication.getInstance();
        // Without an application instance, the event is dropped.
        if (application != null) {
            // The event carries no data.
            application.notifyEvent(EVENT_CLOSED, null);
        }
    }
}
