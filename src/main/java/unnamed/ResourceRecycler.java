/*
 * Recycles a resource at once unless a recycle is already in progress; in that case the resource
 * is sent to the main looper and recycled there by the callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bumptech.glide.load.engine.Resource;

/** Recycles Resources on the main thread. */
public class ResourceRecycler {
  public final Handler handler = new Handler(Looper.getMainLooper(), new RecycleCallback());
  public boolean recycling;

  public synchronized void recycle(Resource<?> resource) {
    if (recycling) {
      // Re-entrant recycling is deferred to the main thread.
      handler.obtainMessage(/*what=*/ 1, resource).sendToTarget();
    } else {
      // The flag catches a recycle call made from inside resource.recycle(), which would otherwise
      // nest.
      recycling = true;
      resource.recycle();
      recycling = false;
    }
  }

  public static final class RecycleCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
      if (message.what == /*what=*/ 1) {
        Resource<?> resource = (Resource<?>) message.obj;
        resource.recycle();
        return true;
      }
      return false;
    }
  }
}
