/*
 * Contract with two calls: bind attaches an object to an Activity, and unbind later detaches it
 * from that same Activity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityBinder {
    void bind(Object object, Activity activity);

    void unbind(Object object, Activity activity);
}
