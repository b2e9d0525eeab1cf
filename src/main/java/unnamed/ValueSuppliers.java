/*
 * Wraps a fixed value in a Supplier whose get returns that same reference on each call, null
 * included.
 */
package unnamed;

import com.facebook.common.internal.Supplier;

public class ValueSuppliers {

    public static <T> Supplier<T> of(final T value) {
        return new Supplier<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }
}
