package unnamed;

/**
 * Receives what a JavaScript function the app called on the page returned (JSON text, "null"
 * when it returned nothing).
 */
public interface JsCallback {
    /**
     * Parse value as JSON; the literal text "null" means the function returned nothing.
     */
    void onResult(String value);
}
