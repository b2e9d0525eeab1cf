/*
 * Loads Typefaces from the fonts folder of a view's assets and caches them at two levels. The
 * first level is keyed by family for the raw asset, and the second by family and style for the
 * styled result. getTypeface checks the styled cache, loads or reuses the raw typeface, derives
 * the bold and italic variant from the style text, and stores the result.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.model.MutablePair;
import com.airbnb.lottie.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class FontAssetManager {

  /**
   * One pair object is refilled on every getTypeface call and then used as the map lookup key.
   */
  public final MutablePair<String> familyKey = new MutablePair<>();

  public final Map<MutablePair<String>, Typeface> familyTypefaces = new HashMap<>();
  public final Map<String, Typeface> assetTypefaces = new HashMap<>();
  /**
   * Stays null when the callback is not a View.
   */
  public final AssetManager assets;
  public String extension = ".ttf";

  public FontAssetManager(Drawable.Callback view, FontAssetDelegate delegate) {
    if (!(view instanceof View)) {
      Logger.warning("LottieDrawable must be inside of a view for images to work.");
      assets = null;
      return;
    }

    assets = ((View) view).getContext().getAssets();
  }

  public final Typeface loadAssetTypeface(String fontFamily) {
    Typeface asset = assetTypefaces.get(fontFamily);
    if (asset != null) {
      return asset;
    }
    // For example, family "Roboto" with the default extension loads "fonts/Roboto.ttf".
    final String fileName = "fonts/" + fontFamily + extension;
    Typeface typeface = Typeface.createFromAsset(assets, fileName);
    assetTypefaces.put(fontFamily, typeface);
    return typeface;
  }

  /**
   * Matching is by substring and is case-sensitive. "Bold Italic" gives BOLD_ITALIC and "Medium"
   * gives NORMAL. The input is returned unchanged when its style already matches.
   */
  public final Typeface applyStyle(Typeface typeface, String style) {
    int styleInt = Typeface.NORMAL;
    boolean italic = style.contains("Italic");
    boolean bold = style.contains("Bold");
    if (italic && bold) {
      styleInt = Typeface.BOLD_ITALIC;
    } else if (italic) {
      styleInt = Typeface.ITALIC;
    } else if (bold) {
      styleInt = Typeface.BOLD;
    }
    return typeface.getStyle() == styleInt ? typeface : Typeface.create(typeface, styleInt);
  }

  /**
   * The delegate is accepted but not stored or used.
   */
  public void setTextDelegate(FontAssetDelegate textDelegate) {
  }

  public Typeface getTypeface(String fontFamily, String style) {
    familyKey.set(fontFamily, style);
    Typeface typeface = familyTypefaces.get(familyKey);
    if (typeface != null) {
      return typeface;
    }
    Typeface loaded = loadAssetTypeface(fontFamily);
    loaded = applyStyle(loaded, style);
    familyTypefaces.put(familyKey, loaded);
    return loaded;
  }
}
