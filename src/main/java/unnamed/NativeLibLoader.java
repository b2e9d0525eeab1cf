/*
 * Loads native libraries through a replaceable loader. The default passes the name to
 * System.loadLibrary, and assigning another LibLoader to the volatile field redirects all later
 * calls.
 */
package unnamed;

public class NativeLibLoader {

    public static volatile LibLoader loader = new SystemLibLoader();

    public static void loadLibrary(String name) {
        loader.loadLibrary(name);
    }

    /**
     * Loads a native library by name.
     */
    public interface LibLoader {
        void loadLibrary(String name);
    }

    public static class SystemLibLoader implements LibLoader {
        @Override
        public void loadLibrary(String name) {
            System.loadLibrary(name);
        }
    }

}
