/*
 * An immutable set of image-decoding settings, copied from a builder at construction. DEFAULT is
 * built once from a new builder and is what getDefault() returns. equals, hashCode and toString
 * all cover the same seven fields, so option sets built with equal values behave alike as map
 * keys.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * Determines which options to use when decoding an image.
 * 解码配置项
 */
public class ImageDecodeOptions {
  public static final ImageDecodeOptions DEFAULT = newBuilder().getDefault();

  public final int minDecodeIntervalMs;

  public final boolean decodePreviewFrame;

  public final boolean useLastFrameCache;

  public final boolean decodeAllFrames;

  public final boolean forceStaticImage;

  public final Bitmap.Config bitmapConfig;

  public final DecodeColorSpace colorSpace;

  public ImageDecodeOptions(ImageDecodeOptionsBuilder builder) {
    minDecodeIntervalMs = builder.getMinDecodeIntervalMs();
    decodePreviewFrame = builder.getDecodePreviewFrame();
    useLastFrameCache = builder.getUseLastFrameCache();
    decodeAllFrames = builder.getDecodeAllFrames();
    forceStaticImage = builder.getForceStaticImage();
    bitmapConfig = builder.getBitmapConfig();
    colorSpace = builder.getColorSpace();
  }

  /**
   * Gets the default image decode options.
   *
   * @return the default options.
   */
  public static ImageDecodeOptions getDefault() {
    return DEFAULT;
  }

  public static ImageDecodeOptionsBuilder newBuilder() {
    return new ImageDecodeOptionsBuilder();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // The classes must match exactly, so a subclass instance never equals a base instance, even
    // with the same field values.
    if (obj == null || ImageDecodeOptions.class != obj.getClass()) {
      return false;
    }

    ImageDecodeOptions that = (ImageDecodeOptions) obj;

    if (minDecodeIntervalMs != that.minDecodeIntervalMs) {
      return false;
    }
    if (decodePreviewFrame != that.decodePreviewFrame) {
      return false;
    }
    if (useLastFrameCache != that.useLastFrameCache) {
      return false;
    }
    if (decodeAllFrames != that.decodeAllFrames) {
      return false;
    }
    if (forceStaticImage != that.forceStaticImage) {
      return false;
    }
    // Identity comparison is used for the Bitmap.Config enum and also for colorSpace.
    if (bitmapConfig != that.bitmapConfig) {
      return false;
    }

    return colorSpace == that.colorSpace;
  }

  @Override
  public int hashCode() {
    // Fields are folded with the multiplier 31, and booleans add 1 or 0.
    int result = minDecodeIntervalMs;
    result = 31 * result + (decodePreviewFrame ? 1 : 0);
    result = 31 * result + (useLastFrameCache ? 1 : 0);
    result = 31 * result + (decodeAllFrames ? 1 : 0);
    result = 31 * result + (forceStaticImage ? 1 : 0);
    // bitmapConfig must be non-null here and in toString, since ordinal() and name() are called on
    // it. Only colorSpace is null-checked.
    result = 31 * result + bitmapConfig.ordinal();
    result = 31 * result + (colorSpace != null ? colorSpace.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The null Locale skips locale-specific formatting. A typical result is
    // 100-false-true-false-false-ARGB_8888-null when colorSpace is null.
    return String.format(
        (Locale) null,
        "%d-%b-%b-%b-%b-%s-%s",
        minDecodeIntervalMs,
        decodePreviewFrame,
        useLastFrameCache,
        decodeAllFrames,
        forceStaticImage,
        bitmapConfig.name(),
        colorSpace);
  }
}
