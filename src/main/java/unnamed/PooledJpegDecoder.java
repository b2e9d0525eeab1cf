/*
 * Decodes pooled encoded image bytes into bitmaps by copying them into a byte array borrowed from
 * a FlexByteArrayPool and passing that array to BitmapFactory. Both paths pass an explicit length,
 * so only the copied bytes are decoded, whatever the array's size. Each path returns the borrowed
 * array in a finally block, whether decoding succeeds or throws.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.internal.Preconditions;
import com.facebook.imagepipeline.memory.FlexByteArrayPool;
import com.facebook.imagepipeline.nativecode.DalvikPurgeableDecoder;

/**
 * Decodes encoded images by copying their bytes into an array taken from a pool.
 * <p>
 * JPEG data that does not end with an EOI marker gets one written after the copied bytes.
 * See {@link #writeEoiMarker(byte[], int)}.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PooledJpegDecoder extends DalvikPurgeableDecoder {

    /**
     * Supplies the scratch arrays; each decode takes one and gives it back before returning.
     */
    public final FlexByteArrayPool mPool;

    public PooledJpegDecoder(FlexByteArrayPool pool) {
        mPool = pool;
    }

    /**
     * Writes two bytes at offset and offset+1, so the buffer needs at least offset+2 bytes; the
     * JPEG path reserves exactly that.
     */
    public static void writeEoiMarker(byte[] buffer, int offset) {
        buffer[offset] = (byte) 0xFF;
        buffer[offset + 1] = (byte) 0xD9;
    }

    @Override
    public Bitmap decodeByteArrayAsPurgeable(
            final CloseableReference<PooledByteBuffer> encodedImage,
            final BitmapFactory.Options options) {
        final PooledByteBuffer bytesBuf = encodedImage.get();
        // The whole buffer is copied, so the borrowed array must hold at least its full size.
        final int imageLength = bytesBuf.size();

        final CloseableReference<byte[]> encodedBytesArrayRef = mPool.get(imageLength);

        try {
            final byte[] encodedBytesArray = encodedBytesArrayRef.get();
            bytesBuf.read(0, encodedBytesArray, 0, imageLength);
            // A null bitmap becomes a NullPointerException with the message below, so callers
            // never receive null.
            final Bitmap bitmap =
                    Preconditions.checkNotNull(
                            BitmapFactory.decodeByteArray(
                                    encodedBytesArray,
                                    0,
                                    imageLength,
                                    options),
                            "BitmapFactory returned null");
            return bitmap;
        } finally {
            CloseableReference.closeSafely(encodedBytesArrayRef);
        }
    }

    @Override
    public Bitmap decodeJPEGByteArrayAsPurgeable(
            CloseableReference<PooledByteBuffer> encodedImageRef,
            int length,
            BitmapFactory.Options options) {
        int emptyExtraBytes;
        // emptyExtraBytes is 2 exactly when the marker is missing, the size of the marker appended
        // later.
        if (!endsWithEOI(encodedImageRef, length)) {
            // if not ends with EOI, we need to insert manually one
            emptyExtraBytes = 2;
        } else {
            emptyExtraBytes = 0;
        }

        final PooledByteBuffer bytesBuf = encodedImageRef.get();
        // length may be shorter than the buffer, so only a prefix is decoded; a longer one throws
        // IllegalArgumentException before any array is borrowed.
        Preconditions.checkArgument(length <= bytesBuf.size());

        // room for the EOI marker is always reserved
        final CloseableReference<byte[]> encodedBytesArrayRef = mPool.get(length + 2);

        try {
            // The array is sized length + 2 even when the marker is already present, and the two
            // spare bytes then go unused.
            final byte[] encodedBytesArray = encodedBytesArrayRef.get();
            bytesBuf.read(0, encodedBytesArray, 0, length);

            if (emptyExtraBytes > 0) {
                // writing manually EOI ((byte) 0xFF, (byte) 0xD9)
                writeEoiMarker(encodedBytesArray, length);
                // For example, 1000 copied bytes without the marker get it at indices 1000 and
                // 1001, and decoding then covers 1002 bytes.
                length += emptyExtraBytes;
            }

            final Bitmap bitmap =
                    Preconditions.checkNotNull(
                            BitmapFactory.decodeByteArray(encodedBytesArray, 0, length, options),
                            "BitmapFactory returned null");
            return bitmap;
        } finally {
            // Hands the array back to the pool whether decoding returned or threw.
            CloseableReference.closeSafely(encodedBytesArrayRef);
        }
    }
}
