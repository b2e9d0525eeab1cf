/*
 * Runnable that, when run, passes its hy2 source's a field to ol2.k.
 */
package unnamed;

public class CallbackRunnable implements Runnable {
    public final hy2 source;
    public CallbackRunnable(hy2 source) {
        this.source = source;
    }
    @Override
    public void run() {
        ol2.k(source.a);
    }
}
