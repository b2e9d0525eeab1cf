package unnamed;

/**
 * The text shown for a liveness check that did not pass, by its code: -1 the check could not
 * start, 2 the user left it, 3 the face SDK was not initialised (licence); others failed.
 */
public final class ErrorMessageMapper {
    private ErrorMessageMapper() {
    }

    public static int getMessageRes(int code) {
        switch (code) {
            case -1:
                return R.string.face_liveness_error_start;
            case 2:
                return R.string.face_liveness_error_cancel;
            case 3:
                return R.string.face_liveness_error_init;
            default:
                return R.string.face_liveness_error_other;
        }
    }
}
