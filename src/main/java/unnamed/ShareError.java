package unnamed;

/**
 * Why a share failed: a code and a message.
 */
public class ShareError {
    /** The app to share to is not installed. */
    public static final int NOT_INSTALLED = -1;
    /** The app to share to reported a failure. */
    public static final int FAILED = -2;

    /**
     * One of NOT_INSTALLED or FAILED as QQShareClient uses them; message adds detail such as the
     * result code.
     */
    public final int code;
    public final String message;

    public ShareError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
