package unnamed;

/**
 * Handles a call the web page makes through the app's JS bridge: the action's name and its data
 * (JSON text, may be empty).
 */
public interface JsBridgeHandler {
    /**
     * Implementations choose the work by the action name and read the data as JSON text.
     */
    void onCall(String action, String data);
}
