/*
 * Holds the shared image-loading configuration on top of the application context: engine,
 * registry, target factory, default options, listeners, transition options, executor and logging
 * settings. Every field is fixed at construction, and the getters return them unchanged.
 * buildImageViewTarget delegates to the target factory. getTransitionOptions looks for an exact
 * class match first, then for an assignable supertype, and otherwise falls back to a static
 * default.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Registry;

import java.util.List;
import java.util.Map;

public class GlideContext extends ContextWrapper {

  public static final com.bumptech.glide.b<?, ?> defaultTransitionOptions = new DefaultTransitionOptions<>();
  public final List<RequestListener<Object>> defaultRequestListeners;
  public final GlideEngine engine;
  public final Registry registry;
  public final ImageViewTargetFactory imageViewTargetFactory;
  public final RequestOptions requestManagerRetriever;
  public final Map<Class<?>, com.bumptech.glide.b<?, ?>> transitionOptions;
  public final com.bumptech.glide.load.engine.f executor;
  public final int logLevel;
  public final boolean loggingEnabled;

  public GlideContext(
      Context context,
      GlideEngine engine,
      Registry registry,
      ImageViewTargetFactory imageViewTargetFactory,
      RequestOptions defaultRequestOptions,
      Map<Class<?>, com.bumptech.glide.b<?, ?>> defaultTransitionOptions,
      List<RequestListener<Object>> defaultRequestListeners,
      com.bumptech.glide.load.engine.f executor,
      boolean loggingEnabled,
      int logLevel) {
    // Wrapping the application context rather than the given one keeps this object from holding on
    // to a possibly shorter-lived context.
    super(context.getApplicationContext());
    this.engine = engine;
    this.registry = registry;
    this.imageViewTargetFactory = imageViewTargetFactory;
    // The default request options are stored under the name requestManagerRetriever and handed
    // back by getRequestManagerRetriever.
    this.requestManagerRetriever = defaultRequestOptions;
    this.defaultRequestListeners = defaultRequestListeners;
    this.transitionOptions = defaultTransitionOptions;
    this.executor = executor;
    this.loggingEnabled = loggingEnabled;
    this.logLevel = logLevel;
  }

  public <X> ViewTarget<ImageView, X> buildImageViewTarget(
      ImageView imageView, Class<X> transcodeClass) {
    return imageViewTargetFactory.buildTarget(imageView, transcodeClass);
  }

  public GlideEngine getEngine() {
    return engine;
  }

  public List<RequestListener<Object>> getDefaultRequestListeners() {
    return defaultRequestListeners;
  }

  public RequestOptions getRequestManagerRetriever() {
    return requestManagerRetriever;
  }

  public <T> com.bumptech.glide.b<?, T> getTransitionOptions(Class<T> transcodeClass) {
    // A class with no exact entry yields null here, which starts the assignability scan below.
    com.bumptech.glide.b<?, T> result = (com.bumptech.glide.b<?, T>) transitionOptions.get(transcodeClass);
    if (result == null) {
      // The loop does not break, so when several registered keys are supertypes of the class, the
      // last one in map iteration order wins. For example, with keys Object and Drawable and a
      // BitmapDrawable request, whichever of the two comes later is used.
      for (Map.Entry<Class<?>, com.bumptech.glide.b<?, ?>> value : transitionOptions.entrySet()) {
        if (value.getKey().isAssignableFrom(transcodeClass)) {
          result = (com.bumptech.glide.b<?, T>) value.getValue();
        }
      }
    }

    // The shared static instance is used when nothing matched.
    return result != null ? result : (com.bumptech.glide.b<?, T>) defaultTransitionOptions;
  }

  public com.bumptech.glide.load.engine.f getExecutor() {
    return executor;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public Registry getRegistry() {
    return registry;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }
}
