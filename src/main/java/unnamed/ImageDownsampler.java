package unnamed;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.EncodedImage;

public class ImageDownsampler {

    /**
     * Tolerance: a sample ratio is accepted while the scale stays within a third of the next step.
     */
    private static final float ROUNDUP_FRACTION = 1f / 3f;

    /**
     * Computes the sample size for this image: a power of 2 for JPEG images, any integer
     * otherwise. The sample size is then increased until the larger side of the image,
     * divided by it, fits the maximum bitmap size (2048 when no resize options are set).
     */
    public static int computeSampleSize(
            ImageRequest imageRequest,
            EncodedImage encodedImage) {
        if (!EncodedImage.isMetaDataAvailable(encodedImage)) {
            // Without metadata the image is decoded at full size.
            return 1;
        }
        float scale = computeScale(imageRequest, encodedImage);
        int sampleSize;
        if (encodedImage.getImageFormat() == DefaultImageFormats.JPEG) {
            sampleSize = sampleSizePowerOfTwo(scale);
        } else {
            sampleSize = sampleSizeBalanced(scale);
        }
        int inputSize = Math.max(
                encodedImage.getHeight(),
                encodedImage.getWidth());

        float maxSize = 2048;
        ResizeOptions resizeOptions = imageRequest.getResizeOptions();
        if (resizeOptions != null) {
            maxSize = resizeOptions.maxBitmapSize;
        }

        // After this loop the larger side divided by sampleSize is at most maxSize. For example, a
        // 5000 px JPEG with maxSize 2048 goes 1 → 2 (2500) → 4 (1250), while a non-JPEG goes 1 → 2
        // (2500) → 3 (1666).
        while ((inputSize / sampleSize) > maxSize) {
            if (encodedImage.getImageFormat() == DefaultImageFormats.JPEG) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * Computes the scale from the image size, after rotation, to the requested resize size.
     * It should be called only when image meta-data is available. Returns 1 when there are
     * no usable resize options or the image size is 0.
     *
     * @return the scale
     */
    public static float computeScale(
            ImageRequest imageRequest,
            EncodedImage encodedImage) {
        // some info about the source image
        int imageRotation;
        int widthAfterRotation;
        int heightAfterRotation;

        Preconditions.checkArgument(EncodedImage.isMetaDataAvailable(encodedImage));

        ResizeOptions resizeOptions = imageRequest.getResizeOptions();
        if (resizeOptions == null || resizeOptions.height <= 0 || resizeOptions.width <= 0 || encodedImage.getWidth() == 0 || encodedImage.getHeight() == 0) {
            return 1;
        }

        imageRotation = getRotationAngle(imageRequest, encodedImage);
        // A quarter turn swaps the axes so that each one is compared with the matching requested
        // side.
        boolean swapDimensions = imageRotation == 90 || imageRotation == 270;
        widthAfterRotation = swapDimensions
                ? encodedImage.getHeight()
                : encodedImage.getWidth();
        heightAfterRotation = swapDimensions
                ? encodedImage.getWidth()
                : encodedImage.getHeight();

        // downscaling is allowed, find the scale to use
        float widthscale = (float) resizeOptions.width / widthAfterRotation;
        float heightscale = (float) resizeOptions.height / heightAfterRotation;
        // The larger scale keeps both sides at or above the requested size.
        float scale = Math.max(widthscale, heightscale);

        FLog.v("DownsampleUtil",
                "Downsample - Specified size: %dx%d, image size: %dx%d ratio: %.1f x %.1f, ratio: %.3f for %s",
                resizeOptions.width,
                resizeOptions.height,
                widthAfterRotation,
                heightAfterRotation,
                widthscale,
                heightscale,
                scale,
                imageRequest.getSourceUri().toString());

        return scale;
    }

    /**
     * Returns the rotation angle of the image, or 0 if the request does not use
     * the image's rotation metadata.
     */
    public static int getRotationAngle(
            ImageRequest imageRequest,
            EncodedImage encodedImage) {
        if (!imageRequest.getRotationOptions().useImageMetadata()) {
            return 0;
        }
        int rotationAngle = encodedImage.getRotationAngle();
        Preconditions.checkArgument(rotationAngle == 0 || rotationAngle == 90 || rotationAngle == 180 || rotationAngle == 270);
        return rotationAngle;
    }

    /**
     * Returns r when 1/(2r) * 4/3 <= scale. A scale of 0.5 gives 2 and a scale of 0.3 gives 4.
     */
    public static int sampleSizePowerOfTwo(float scale) {
        if (scale > 0.6666667f) {
            // scales above 2/3 need no downsampling
            return 1;
        }
        int ratio = 2;
        while (true) {
            int nextRatio = ratio * 2;
            double inverse = 1.0 / nextRatio;
            if (inverse + ROUNDUP_FRACTION * inverse <= scale) {
                return ratio;
            }
            ratio = nextRatio;
        }
    }

    public static int sampleSizeBalanced(float scale) {
        if (scale > 0.6666667f) {
            // scales above 2/3 need no downsampling
            return 1;
        }
        int ratio = 2;
        while (true) {
            // A scale of 0.5 gives 2, because ratio 3 yields 0.389. A scale of 0.3 gives 3,
            // because ratio 4 yields 0.278.
            if (1d / ((double) ratio) + 1d / (Math.pow(ratio, 2) - ratio) * ROUNDUP_FRACTION <= scale) {
                return ratio - 1;
            }
            ratio++;
        }
    }
}
