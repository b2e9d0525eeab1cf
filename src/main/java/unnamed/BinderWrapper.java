/*
 * Wraps an IBinder so that two wrappers are equal, and hash alike, exactly when their binders are
 * equal, which lets binders serve as map or set keys.
 */
package unnamed;

import android.os.IBinder;

/* a wrapper for IBinder objects*/
public class BinderWrapper implements ObjectWrapper {

    public final IBinder binder;

    public BinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BinderWrapper && ((BinderWrapper) obj).binder.equals(binder);
    }

    @Override
    public int hashCode() {
        return binder.hashCode();
    }
}
