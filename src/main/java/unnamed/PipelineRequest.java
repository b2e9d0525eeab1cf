/*
 * Fresco producer context that can be built as a copy of another ProducerContext, optionally with
 * a different ImageRequest. The copy keeps the source's id, listener, caller context, request
 * level, prefetch and intermediate-result flags, and priority. notifyRequest changes the prefetch
 * flag and then fires the resulting callbacks.
 */
package unnamed;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;

@SuppressWarnings("unused")
public class PipelineRequest extends BaseProducerContext {
    /**
     * The values are read once here, so later changes on the source context are not followed.
     */
    public PipelineRequest(ImageRequest imageRequest, ProducerContext object) {
        this(imageRequest, object.getId(),
                object.getListener(), object.getCallerContext(), object.getLowestPermittedRequestLevel(),
                object.isPrefetch(), object.isIntermediateResultExpected(), object.getPriority());
    }

    public PipelineRequest(ProducerContext object) {
        this(object.getImageRequest(), object.getId(),
                object.getListener(), object.getCallerContext(), object.getLowestPermittedRequestLevel(),
                object.isPrefetch(), object.isIntermediateResultExpected(), object.getPriority());
    }

    public void notifyRequest(boolean isPrefetch) {
        // setIsPrefetchNoCallbacks updates the flag and returns the callbacks to run, and
        // callOnIsPrefetchChanged then invokes them.
        BaseProducerContext.callOnIsPrefetchChanged(setIsPrefetchNoCallbacks(isPrefetch));
    }

    public PipelineRequest(ImageRequest imageRequest,
                              String requestId,
                              ProducerListener imageInfo,
                              Object callerContextData,
                              ImageRequest.RequestLevel rli,
                              boolean isPrefetch,
                              boolean bl,
                              Priority priority) {
        super(imageRequest, requestId, imageInfo, callerContextData, rli, isPrefetch, bl, priority);
    }
}
