/*
 * Base for URL builders tagged with an int type: subclasses build a URL from context, api name and
 * query params, and canHandle accepts every request unless overridden.
 */
package unnamed;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.List;

public abstract class UrlResolverBase {
    public UrlResolverBase(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract String buildUrl(Context context, String api, List<QueryParam> queryParams)
            throws MalformedURLException;

    public boolean canHandle(Context context, String api, List<QueryParam> queryParams) {
        return true;
    }

    public int type;
}
