/*
 * Fits a bitmap within the requested size using the library's center-inside helper, and gives the
 * cache a fixed byte key and hash code to identify it.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation {
   public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(Key.CHARSET);

   public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      return TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
   }

   /**
    * Any two instances compare equal, so caches treat them as one transformation, and hashCode
    * returns a constant to match.
    */
   public boolean equals(Object o) {
      return o instanceof CenterInsideTransformation;
   }

   public int hashCode() {
      return -670243078;
   }

   public void updateDiskCacheKey(MessageDigest messageDigest) {
      messageDigest.update(ID_BYTES);
   }
}
