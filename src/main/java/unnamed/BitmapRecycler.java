/*
 * Lazily creates a single shared recycler whose recycle call frees a bitmap by calling
 * Bitmap.recycle on it.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapRecycler implements Recycler<Bitmap> {
    public static BitmapRecycler instance;

    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    @Override
    public void recycle(Bitmap bitmap) {
        bitmap.recycle();
    }
}
