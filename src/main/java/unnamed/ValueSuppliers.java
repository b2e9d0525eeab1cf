package unnamed;

public class ValueSuppliers {

    /**
     * Each get call returns the same captured value, which may be null.
     */
    public static <T> ValueSupplier<T> of(final T value) {
        return new ValueSupplier<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }
}
