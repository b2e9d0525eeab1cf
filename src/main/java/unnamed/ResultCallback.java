package unnamed;

/**
 * The result of a CA action: its status ("0" for success) and its message.
 */
public interface ResultCallback {
    void onResult(String status, String message);
}
