package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BaseBitmapTransformation {
   /**
    * These bytes are the disk cache key. Changing the string invalidates results already cached.
    */
   public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(CacheKey.CHARSET);

   public Bitmap transform(ResourceCallback pool, Bitmap toTransform, int outWidth, int outHeight) {
      return com.bumptech.glide.load.resource.bitmap.h.c(pool, toTransform, outWidth, outHeight);
   }

   public boolean equals(Object o) {
      return o instanceof CenterInsideTransformation;
   }

   /**
    * All instances are equal, so a constant hash keeps hashCode consistent with equals.
    */
   public int hashCode() {
      return -670243078;
   }

   public void updateDiskCacheKey(MessageDigest messageDigest) {
      messageDigest.update(ID_BYTES);
   }
}
