/*
 * Single-method contract that maps disk cache settings to a b key.
 */
package unnamed;

public interface CacheKeyResolver {
    com.facebook.cache.disk.b getCacheKey(DiskCacheSettings request);
}
