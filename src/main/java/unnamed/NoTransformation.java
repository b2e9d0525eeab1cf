/*
 * Glide transformation that returns the resource unchanged and adds nothing to the disk cache key.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class NoTransformation<T> implements Transformation<T> {

    public static final Transformation<?> instance = new NoTransformation<>();

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    /**
     * One shared instance serves every T, since transform only returns its input and the class has
     * no fields.
     */
    @SuppressWarnings("unchecked")
    public static <T> NoTransformation<T> get() {
        return (NoTransformation<T>) instance;
    }

}
