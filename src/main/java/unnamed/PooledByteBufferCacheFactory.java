/*
 * Builds a byte-weighted MemoryCache of pooled buffers and registers it as memory-trimmable before
 * handing it back.
 */
package unnamed;

import com.facebook.common.memory.PooledByteBuffer;

public class PooledByteBufferCacheFactory {
    public static MemoryCache<CacheKey, PooledByteBuffer> createCache(ValueSupplier<CachedValue> valueSupplier, MemoryTrimmableRegistry memoryTrimmableRegistry, CacheParams params) {
        Weigher<PooledByteBuffer> weigher = new Weigher<PooledByteBuffer>() {
            @Override
            public int weigh(PooledByteBuffer value) {
                // Each entry weighs its buffer's size, so a 4096-byte buffer counts 4096.
                return value.size();
            }
        };
        EntryStateObserver entryStateObserver = new EntryStateObserver();
        MemoryCache<CacheKey, PooledByteBuffer> cache = new MemoryCache<>(
                weigher,
                entryStateObserver,
                valueSupplier,
                params,
                false);
        // Registration comes before return, so every cache from this factory is already registered
        // when the caller gets it.
        memoryTrimmableRegistry.registerMemoryTrimmable(cache);
        return cache;
    }
}
