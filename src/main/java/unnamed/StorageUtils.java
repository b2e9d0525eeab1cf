package unnamed;

import android.os.Environment;

/**
 * The state of the shared storage.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** Whether the shared storage is mounted for writing. */
    public static boolean isWritable() {
        // A read-only mount reports a different state, so it returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
