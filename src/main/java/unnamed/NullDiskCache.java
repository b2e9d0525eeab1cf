/*
 * A disk cache that stores nothing: lookups return null and writes are dropped without calling the
 * writer.
 */
package unnamed;

import java.io.File;

public class NullDiskCache implements DiskCache {
    @Override
    public File getCacheFile(CacheKey key) {
        return null;
    }

    @Override
    public void write(CacheKey key, DiskCache.Writer writer) {
    }
}
