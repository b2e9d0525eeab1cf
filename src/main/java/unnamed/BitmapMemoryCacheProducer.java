/*
 * Serves decoded images from a bitmap memory cache ahead of another producer in the image
 * pipeline. produceResults builds a key from the request and caller context. A full-quality hit is
 * delivered as final and ends the request, while a lower-quality hit is sent as an intermediate
 * result and the request carries on. If the request level forbids going past this cache, the
 * request ends with a null result. Otherwise the consumer is wrapped by wrapConsumer and handed to
 * consumerProducer, so results coming back are stored under the same key.
 */
package unnamed;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequest;

public class BitmapMemoryCacheProducer implements Producer<CloseableReference<CloseableImage>> {
    public static final String VALUE_FOUND = "cached_value_found";
    public static final String PRODUCER_NAME = "BitmapMemoryCacheProducer";
    public final MemoryCache<CacheKey, CloseableImage> memoryCache;
    public final CacheKeyFactory cacheKeyFactory;
    /**
     * Next producer in the chain. It is called only when no final result came from the cache and
     * the request level allows going further.
     */
    public final Producer<CloseableReference<CloseableImage>> consumerProducer;

    public BitmapMemoryCacheProducer(final MemoryCache<CacheKey, CloseableImage> memoryCache, final CacheKeyFactory cacheKeyFactory, final Producer<CloseableReference<CloseableImage>> consumerProducer) {
        this.memoryCache = memoryCache;
        this.cacheKeyFactory = cacheKeyFactory;
        this.consumerProducer = consumerProducer;
    }

    @Override
    public void produceResults(final Consumer<CloseableReference<CloseableImage>> consumer, final ProducerContext context) {
        final ProducerListener producerListener = context.getProducerListener();
        final String requestId = context.getId();

        // Start is reported before any lookup, and every path below reports finish with success,
        // so listeners see a matching pair even on a miss.
        producerListener.onProducerStart(requestId, getProducerName());

        final ImageRequest imageRequest = context.getImageRequest();
        final Object callerContext = context.getCallerContext();

        final CacheKey cacheKey = cacheKeyFactory.getBitmapCacheKey(imageRequest, callerContext);
        // A hit returns a reference this method owns. It is closed right after onNewResult, so
        // anything the consumer keeps must be its own reference.
        final CloseableReference<CloseableImage> cachedReference = memoryCache.get(cacheKey);
        if (cachedReference != null) {
            // Only a full-quality image ends the request here. A partial-quality one is still
            // delivered, but it is marked not last.
            final boolean isFinal = cachedReference.get().getQualityInfo().isOfFullQuality();
            if (isFinal) {
                producerListener.onProducerFinishWithSuccess(requestId, getProducerName(), producerListener.requiresExtraMap(requestId) ? ImmutableMap.of(VALUE_FOUND, "true") : null);
                producerListener.onUltimateProducerReached(requestId, getProducerName(), true);
                consumer.onProgressUpdate(1);
            }
            consumer.onNewResult(cachedReference, BaseConsumer.simpleStatusForIsLast(isFinal));
            cachedReference.close();
            if (isFinal) {
                return;
            }
        }

        // A lowest permitted level whose value is at or above that of BITMAP_MEMORY_CACHE stops
        // the request here, after a miss or a partial hit.
        if (context.getLowestPermittedRequestLevel().getValue() >= ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE.getValue()) {
            producerListener.onProducerFinishWithSuccess(requestId, getProducerName(), producerListener.requiresExtraMap(requestId) ? ImmutableMap.of(VALUE_FOUND, "false") : null);
            producerListener.onUltimateProducerReached(requestId, getProducerName(), false);
            consumer.onNewResult(null, 1);
            return;
        }

        // The wrapper uses the key computed above, so results from consumerProducer are cached
        // under exactly the key this lookup missed.
        final Consumer<CloseableReference<CloseableImage>> wrappedConsumer = wrapConsumer(consumer, cacheKey);

        // Finish is reported before delegating, and onUltimateProducerReached is not called on
        // this path because a later producer supplies the result.
        producerListener.onProducerFinishWithSuccess(requestId, getProducerName(), producerListener.requiresExtraMap(requestId) ? ImmutableMap.of(VALUE_FOUND, "false") : null);
        consumerProducer.produceResults(wrappedConsumer, context);
    }

    public Consumer<CloseableReference<CloseableImage>> wrapConsumer(final Consumer<CloseableReference<CloseableImage>> consumer, final CacheKey cacheKey) {
        return new DelegatingConsumer<CloseableReference<CloseableImage>, CloseableReference<CloseableImage>>(consumer) {
            @Override
            public void onNewResultImpl(final CloseableReference<CloseableImage> newResult, final int status) {
                final boolean isLast = BaseConsumer.isLast(status);
                // Null intermediate results are dropped. Only a null last result is forwarded, so
                // the consumer still learns that the request ended.
                if (newResult == null) {
                    if (isLast) {
                        getConsumer().onNewResult(null, status);
                    }
                    return;
                }

                // Stateful images, and results whose status has flag 8, are forwarded without
                // touching the cache.
                if (newResult.get().isStateful() || BaseConsumer.statusHasFlag(status, 8)) {
                    getConsumer().onNewResult(newResult, status);
                    return;
                }

                // For intermediate results, an existing entry wins if it is full quality or at
                // least as good. For example, cached quality 5 against new quality 3 sends the
                // cached image, and the new one is not cached.
                if (!isLast) {
                    final CloseableReference<CloseableImage> cachedResult = memoryCache.get(cacheKey);
                    if (cachedResult != null) {
                        try {
                            final QualityInfo newQuality = newResult.get().getQualityInfo();
                            final QualityInfo cachedQuality = cachedResult.get().getQualityInfo();
                            if (cachedQuality.isOfFullQuality() || cachedQuality.getQuality() >= newQuality.getQuality()) {
                                getConsumer().onNewResult(cachedResult, status);
                                return;
                            }
                        } finally {
                            // The reference from get is closed whether or not the cached image was
                            // sent.
                            CloseableReference.closeSafely(cachedResult);
                        }
                    }
                }

                // cache may return null, and then the original newResult is forwarded. Otherwise
                // the consumer gets the cache's reference, which is closed after delivery.
                final CloseableReference<CloseableImage> newCachedResult = memoryCache.cache(cacheKey, newResult);
                try {
                    if (isLast) {
                        // Progress 1 is reported before the last result is delivered.
                        getConsumer().onProgressUpdate(1.f);
                    }
                    getConsumer().onNewResult((newCachedResult != null) ? newCachedResult : newResult, status);
                } finally {
                    CloseableReference.closeSafely(newCachedResult);
                }
            }
        };
    }

    public String getProducerName() {
        return PRODUCER_NAME;
    }
}
