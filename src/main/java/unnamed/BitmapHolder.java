/*
 * An ImageHolder whose subclasses supply their image as an Android Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract class BitmapHolder extends ImageHolder {
    public abstract Bitmap getBitmap();
}
