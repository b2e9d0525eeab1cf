package unnamed;

import com.facebook.common.references.CloseableReference;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.image.EncodedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps encoded images by cache key so that the same value can be found again.
 * The cache holds its own clone of every stored value.
 * <p/>
 * This class is threadsafe.
 */
public class MemoryCache {

    public static final Class<?> TAG = MemoryCache.class;

    /**
     * Every stored value is the cache's own clone and must be closed when it is replaced or
     * removed. Access is guarded by this.
     */
    public Map<CacheKey, EncodedImage> entries = new HashMap<>();

    public static MemoryCache create() {
        return new MemoryCache();
    }

    /**
     * Clears the cache and closes every stored value.
     */
    public void clear() {
        List<EncodedImage> oldEntries;
        synchronized (this) {
            // Values are copied out under the lock and closed after releasing it, so close never
            // runs while the cache lock is held.
            oldEntries = new ArrayList<>(entries.values());
            entries.clear();
        }
        for (int i = 0; i < oldEntries.size(); i++) {
            final EncodedImage closeableReference = oldEntries.get(i);
            if (closeableReference != null) {
                closeableReference.close();
            }
        }
    }

    /**
     * Gets the value with the given key.
     *
     * @param key the key
     * @return a clone of the associated value, or null if there is none or it is no longer valid.
     */
    public synchronized EncodedImage get(CacheKey key) {
        Preconditions.checkNotNull(key);
        EncodedImage clientRef = entries.get(key);
        if (clientRef == null) {
            return null;
        }
        // The validity check and the clone both happen under the entry's own monitor.
        synchronized (clientRef) {
            if (EncodedImage.isValid(clientRef))
                return EncodedImage.cloneOrNull(clientRef);
            // value is no longer alive, remove from cache
            entries.remove(key);
            FLog.w(TAG,
                    "Found closed reference %d for key %s (%d)",
                    System.identityHashCode(clientRef),
                    key.getUriString(),
                    System.identityHashCode(key));
        }
        return null;
    }

    public final synchronized void logCount() {
        FLog.v(TAG, "Count = %d", entries.size());
    }

    /**
     * Caches a clone of the given value and closes the value it replaces.
     *
     * @param key   the key
     * @param value the value, which must be valid
     */
    public synchronized void put(CacheKey key, EncodedImage value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkArgument(EncodedImage.isValid(value));
        // cache now owns the reference
        EncodedImage.closeSafely(entries.put(key, EncodedImage.cloneOrNull(value)));
        logCount();
    }

    /**
     * Removes and closes the value for a given key.
     *
     * @param key the key of the value that we want to remove
     * @return whether the removed value was still valid; false if there was none
     */
    public boolean remove(CacheKey key) {
        Preconditions.checkNotNull(key);
        EncodedImage value;
        synchronized (this) {
            value = entries.remove(key);
        }
        if (value == null) {
            return false;
        }
        try {
            // Validity is read before close, because after closing the value would no longer be
            // valid.
            return value.isValid();
        } finally {
            value.close();
        }
    }

    /**
     * Removes the value for a given key if it refers to the same buffer as the given value.
     *
     * @param key   the key of the value that we want to remove
     * @param value value that is expected to be stored
     * @return true if the key was removed
     */
    public synchronized boolean removeIfSame(CacheKey key, EncodedImage value) {
        // check that the stored buffer is the same as the given one
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        Preconditions.checkArgument(EncodedImage.isValid(value));
        EncodedImage foundReference = entries.get(key);
        if (foundReference == null) {
            return false;
        }
        // Both references are closed in finally on every path, including the mismatch return.
        CloseableReference foundResult = foundReference.getByteBufferRef();
        CloseableReference currentResult = value.getByteBufferRef();

        try {
            // Matches only when both point to the same buffer object; equal bytes in different
            // buffers do not count.
            if (foundResult == null || currentResult == null || foundResult.get() != currentResult.get()) {
                return false;
            }
            entries.remove(key);
        } finally {
            CloseableReference.closeSafely(currentResult);
            CloseableReference.closeSafely(foundResult);
            EncodedImage.closeSafely(foundReference);
        }
        logCount();
        return true;
    }
}
