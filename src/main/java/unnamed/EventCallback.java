package unnamed;

/**
 * Events of the face verifier for its host: a code and a text to log.
 */
public interface EventCallback {
    void onEvent(int code, String message);
}
