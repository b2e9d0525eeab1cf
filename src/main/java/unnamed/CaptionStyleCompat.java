package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.util.Util;

/**
 * Provides access to {@link CaptioningManager.CaptionStyle} information in a backward compatible way.
 */
public final class CaptionStyleCompat {
    public final int backgroundColor;
    public final int edgeColor;
    public final int edgeType;
    public final int foregroundColor;

    /**
     * A {@link CaptionStyleCompat} whose properties are all specified; i.e. where no default
     * values need to be used.
     */
    public static final CaptionStyleCompat DEFAULT =
            new CaptionStyleCompat(
                    /* foregroundColor= */ Color.WHITE,
                    /* backgroundColor= */ Color.BLACK,
                    /* windowColor= */ Color.TRANSPARENT,
                    /* edgeType= */ 0,
                    /* edgeColor= */ Color.WHITE,
                    /* typeface= */ null);

    public final Typeface typeface;
    public final int windowColor;

    /**
     * Arguments are stored as given; no color, edge type or null typeface is checked.
     */
    public CaptionStyleCompat(
            int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /**
     * Converts {@link CaptioningManager.CaptionStyle} to {@link CaptionStyleCompat}
     */
    public static CaptionStyleCompat fromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        // Below API 21 the platform style has no per-property "has" checks, so the legacy path
        // copies every field as given.
        return Util.SDK_INT >= 21 ? fromApi21Style(captionStyle) : fromLegacyStyle(captionStyle);
    }

    /**
     * Creates a {@link CaptionStyleCompat} from a legacy
     * {@link CaptioningManager.CaptionStyle}.
     *
     * @param captionStyle The platform caption style.
     * @return The equivalent compat caption style.
     */
    public static CaptionStyleCompat fromLegacyStyle(CaptioningManager.CaptionStyle captionStyle) {
        // Legacy styles carry no window color, so it is always transparent here; every other field
        // is copied without any default substitution.
        return new CaptionStyleCompat(
                captionStyle.foregroundColor,
                captionStyle.backgroundColor,
                /* windowColor= */ Color.TRANSPARENT,
                captionStyle.edgeType,
                captionStyle.edgeColor,
                captionStyle.getTypeface());
    }

    /**
     * Creates a {@link CaptionStyleCompat} from an API 21 or later
     * {@link CaptioningManager.CaptionStyle}.
     *
     * @param captionStyle The platform caption style.
     * @return The equivalent compat caption style.
     */
    public static CaptionStyleCompat fromApi21Style(CaptioningManager.CaptionStyle captionStyle) {
        // Each property the user left unset falls back to DEFAULT's value; the typeface is always
        // taken from the platform style and may be null.
        return new CaptionStyleCompat(
                captionStyle.hasForegroundColor()
                        ? captionStyle.foregroundColor
                        : CaptionStyleCompat.DEFAULT.foregroundColor,
                captionStyle.hasBackgroundColor()
                        ? captionStyle.backgroundColor
                        : CaptionStyleCompat.DEFAULT.backgroundColor,
                captionStyle.hasWindowColor()
                        ? captionStyle.windowColor
                        : CaptionStyleCompat.DEFAULT.windowColor,
                captionStyle.hasEdgeType() ? captionStyle.edgeType : CaptionStyleCompat.DEFAULT.edgeType,
                captionStyle.hasEdgeColor() ? captionStyle.edgeColor : CaptionStyleCompat.DEFAULT.edgeColor,
                captionStyle.getTypeface());
    }
}
