package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers of the video review pages (the cover taken from a recorded video).
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Writes the bitmap into the file as JPEG (quality 90); false when there is no bitmap or the
     * file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // try-with-resources closes the stream even when compress fails; an existing file is
        // overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // The failure is only logged, and the caller sees false.
            Logger2.debug("ImageUtils", "saveBitmap " + file + ": " + e);
            return false;
        }
    }
}
