/*
 * Supplies a Glide disk LRU cache in a folder under the app's cache directory, by default
 * image_manager_disk_cache with a 262144000-byte (250 MiB) limit.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageDiskCache extends DiskLruCacheFactory {


    public ImageDiskCache(final Context context) {
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageDiskCache(final Context context, final String diskCacheFolderName, long diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // The directory is resolved each time it is requested; a missing cache dir yields
                // null, and a null folder name uses the cache dir itself.
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    return null;
                }
                if (diskCacheFolderName != null) {
                    return new File(cacheDirectory, diskCacheFolderName);
                }
                return cacheDirectory;
            }
        }, diskCacheSize);
    }


}
