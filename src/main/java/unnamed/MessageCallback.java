package unnamed;

/**
 * Receives the messages of a handler that forwards them (what, arg1, arg2, obj), such as the
 * recorder's state and volume messages.
 */
public interface MessageCallback {
    /**
     * arg1, arg2 and obj mean whatever the sender's what code says. Values the sender does not set
     * stay 0 or null.
     */
    void onMessage(int what, int arg1, int arg2, Object obj);
}
