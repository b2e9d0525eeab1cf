package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation of the video covers: crops the picture to the view (centre crop) and
 * rounds the corners chosen with setCorners (top left, top right, bottom left, bottom right; all
 * four by default) by the radius in pixels.
 */
public class CornerTransform extends BitmapTransformation {
    private static final String ID = "unnamed.CornerTransform";

    private final float radius;
    private boolean topLeft = true;
    private boolean topRight = true;
    private boolean bottomLeft = true;
    private boolean bottomRight = true;

    public CornerTransform(Context context, int radius) {
        this.radius = radius;
    }

    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        float[] radii = {
                topLeft ? r : 0, topLeft ? r : 0,
                topRight ? r : 0, topRight ? r : 0,
                bottomRight ? r : 0, bottomRight ? r : 0,
                bottomLeft ? r : 0, bottomLeft ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return radius == other.radius && topLeft == other.topLeft && topRight == other.topRight
                && bottomLeft == other.bottomLeft && bottomRight == other.bottomRight;
    }

    @Override
    public int hashCode() {
        return (ID + radius + topLeft + topRight + bottomLeft + bottomRight).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + topLeft + topRight + bottomLeft + bottomRight).getBytes(StandardCharsets.UTF_8));
    }
}
