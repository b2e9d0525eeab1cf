package unnamed;

/**
 * The result arrives as Object, so implementations must cast it.
 */
public interface ResultCallback {
    void accept(Object result);
}
