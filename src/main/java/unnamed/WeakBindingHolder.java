/*
 * Keeps a value and its Unbinder in a weak reference to a ViewDataBinding, which is created with a
 * null referent.
 */
package unnamed;

import androidx.databinding.ViewDataBinding;

import java.lang.ref.WeakReference;

public class WeakBindingHolder<T> extends WeakReference<ViewDataBinding> {
    public T value;
    public Unbinder<T> unbinder;

    protected WeakBindingHolder() {
        super(null);
    }

    /**
     * unbinder must be set whenever value is set; the method returns true only if a value was
     * unbound.
     */
    public boolean releaseValue() {
        boolean released;
        if (value != null) {
            unbinder.unbind(value);
            released = true;
        } else {
            released = false;
        }
        value = null;
        return released;
    }
}
