/*
 * Request that takes its target from a RequestSource and has no headers or parameters.
 */
package unnamed;

import java.util.Map;

public class WrappedRequest extends RequestBase {
    public RequestSource source;

    public WrappedRequest(RequestSource source) {
        this.source = source;
    }


    @Override
    public String getTarget() {
        // The target is read from the source on each call, not stored when the request is built.
        return source.getTarget();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null, not an empty map, for both headers and parameters.
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

}
