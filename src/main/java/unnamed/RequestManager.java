/*
 * Manages image requests for one Lifecycle: builds Glide RequestBuilders bound to this manager,
 * tracks each target with its request, and pauses, resumes or clears them as the lifecycle reports
 * stop, start and destroy. The constructor registers with the lifecycle, attaches a connectivity
 * monitor that restarts requests on reconnect, and registers with the ImageLoader; onDestroy
 * reverses each step. Methods touching the trackers are synchronized on this instance, and the
 * connectivity listener takes the same lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager implements LifecycleListener{

  /**
   * Locked so these shared decode options cannot be modified; builders apply them on top of their
   * own options.
   */
  public static final RequestOptions DECODE_TYPE_BITMAP = RequestOptions.decodeTypeOf(Bitmap.class).lock();
  public static final RequestOptions DECODE_TYPE_GIF = RequestOptions.decodeTypeOf(GifDrawable.class).lock();

  static {
    RequestOptions downloadOnlyOptions =
        RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).priority(Priority.LOW).skipMemoryCache(true);
  }

  public final ImageLoader glide;
  public final Context context;
  public final Lifecycle lifecycle;

  public final TreeNodeManager treeNodeManager;
  public final RequestTracker requestTracker;
  public final TargetTracker targetTracker = new TargetTracker();
  public final ConnectivityMonitor connectivityMonitor;
  public final CopyOnWriteArrayList<RequestListener<Object>> defaultRequestListeners;

  public RequestOptions requestOptions;

  /**
   * Kept as a field so onDestroy can cancel the registration if it was posted but has not run yet.
   */
  public final Runnable addSelfToLifecycle = new Runnable() {
    @Override
    public void run() {
      lifecycle.addListener(RequestManager.this);
    }
  };

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  public RequestManager(
          ImageLoader glide, Lifecycle lifecycle, TreeNodeManager treeNodeManager, Context context) {
    this(
        glide,
        lifecycle,
        treeNodeManager,
        new RequestTracker(),
        glide.getConnectivityMonitorFactory(),
        context);
  }

  public RequestManager(
          ImageLoader glide,
      Lifecycle lifecycle,
      TreeNodeManager treeNodeManager,
      RequestTracker requestTracker,
      ConnectivityFactory factory,
      Context context) {
    this.glide = glide;
    this.lifecycle = lifecycle;
    this.treeNodeManager = treeNodeManager;
    this.requestTracker = requestTracker;
    this.context = context;

    // Built from the application context; its listener restarts this manager's requests when the
    // network returns.
    connectivityMonitor =
        factory.build(
            context.getApplicationContext(), new RequestManagerConnectivityListener(requestTracker));

    // Register on the main thread when called from a background thread
    if (Util.isOnBackgroundThread()) {
      mainHandler.post(addSelfToLifecycle);
    } else {
      lifecycle.addListener(this);
    }
    // The monitor is registered directly on every path, even when this manager's own registration
    // is posted.
    lifecycle.addListener(connectivityMonitor);

    // Copy of the global defaults; CopyOnWriteArrayList allows iteration while listeners are
    // added.
    defaultRequestListeners =
        new CopyOnWriteArrayList<>(glide.getGlideContext().getDefaultRequestListeners());
    setDefaultRequestOptions(glide.getGlideContext().getDefaultRequestOptions());

    glide.registerRequestManager(this);
  }

  public synchronized void setDefaultRequestOptions(RequestOptions requestOptions) {
    // Cloned so later edits to the caller's options do not leak in; autoClone makes any later
    // change to the stored options apply to a fresh clone.
    this.requestOptions = requestOptions.clone().autoClone();
  }

  public List<RequestListener<Object>> getDefaultRequestListeners() {
    return defaultRequestListeners;
  }

  public synchronized RequestOptions getDefaultRequestOptions() {
    return requestOptions;
  }


  public <ResourceType> RequestBuilder<ResourceType> as(
      Class<ResourceType> resourceClass) {
    // Every builder shares this manager and its context; asBitmap and asGif then apply their
    // locked decode options.
    return new RequestBuilder<>(glide, this, resourceClass, context);
  }


  public RequestBuilder<Bitmap> asBitmap() {
    return as(Bitmap.class).apply(DECODE_TYPE_BITMAP);
  }

  public RequestBuilder<Drawable> asDrawable() {
    return as(Drawable.class);
  }

  public RequestBuilder<GifDrawable> asGif() {
    return as(GifDrawable.class).apply(DECODE_TYPE_GIF);
  }


  public RequestBuilder<Drawable> load(String string) {
    return asDrawable().load(string);
  }


  public RequestBuilder<Drawable> load(Uri uri) {
    return asDrawable().load(uri);
  }

  public RequestBuilder<Drawable> load(Integer resourceId) {
    return asDrawable().load(resourceId);
  }

  @SuppressWarnings("unchecked")
  public <T> TransitionOptions<?, T> getTransitionOptions(Class<T> transcodeClass) {
    return (TransitionOptions<?, T>) glide.getGlideContext().getDefaultTransitionOptions(transcodeClass);
  }


  public synchronized void pauseRequests() {
    requestTracker.pauseRequests();
  }

  public synchronized void resumeRequests() {
    requestTracker.resumeRequests();
  }


  public synchronized void clear(Target<?> target) {
    // A null target is ignored.
    if (target == null) {
      return;
    }

    clearOutstandingRequest(target);
  }

  public final void clearOutstandingRequest(Target<?> target) {
    // Three stages in order: untrack here; else ask the ImageLoader to remove it from another
    // registered manager; else clear any request still attached to the target.
    if (!untrackOrClear(target) && !glide.removeFromManagers(target) && target.getRequest() != null) {
      Request request = target.getRequest();
      target.setRequest(null);
      request.clear();
    }
  }

  public synchronized boolean untrackOrClear(Target<?> target) {
    Request request = target.getRequest();
    // No request means nothing to clear, so returning true stops the caller's fallbacks.
    if (request == null) {
      return true;
    }
    // False when this tracker does not own the request, leaving the target untouched for the
    // caller's fallbacks.
    if (requestTracker.clearAndRemove(request)) {
      targetTracker.untrack(target);
      target.setRequest(null);
      return true;
    }
    return false;
  }

  @Override
  public synchronized void onDestroy() {
    // Targets hear onDestroy before their requests are cleared; the loop runs before
    // targetTracker.clear empties the list.
    targetTracker.onDestroy();
    for (Target<?> target : targetTracker.getAll()) {
      clear(target);
    }
    targetTracker.clear();
    requestTracker.clearRequests();
    lifecycle.removeListener(this);
    lifecycle.removeListener(connectivityMonitor);
    // Cancels a posted lifecycle registration that has not run yet.
    mainHandler.removeCallbacks(addSelfToLifecycle);
    glide.unregisterRequestManager(this);
  }

  @Override
  public synchronized void onStart() {
    // Requests resume before targets are told to start; onStop pauses them before targets stop.
    resumeRequests();
    targetTracker.onStart();
  }

  @Override
  public synchronized void onStop() {
    pauseRequests();
    targetTracker.onStop();
  }

  public synchronized void track(Target<?> target, Request request) {
    // The target is tracked before its request runs so onDestroy and clear can reach both.
    targetTracker.track(target);
    requestTracker.runRequest(request);
  }

  @Override
  public synchronized String toString() {
    return super.toString() + "{tracker=" + requestTracker + ", treeNode=" + treeNodeManager + "}";
  }

  public class RequestManagerConnectivityListener implements ConnectivityMonitor.ConnectivityListener {

    public final RequestTracker requestTracker;


    public RequestManagerConnectivityListener(RequestTracker requestTracker) {
      this.requestTracker = requestTracker;
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
      if (isConnected) {
        // Taken on the outer manager so restarting cannot interleave with its synchronized pause,
        // resume or clear.
        synchronized (RequestManager.this) {
          requestTracker.restartRequests();
        }
      }
    }
  }
}
