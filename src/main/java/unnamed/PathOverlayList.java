/*
 * Collects Lottie trim-path contents and applies them to a Path through
 * Utils.applyTrimPathIfNeeded, starting with the last one added.
 */
package unnamed;

import android.graphics.Path;
import com.airbnb.lottie.animation.content.TrimPathContent;
import com.airbnb.lottie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PathOverlayList {
    public List<TrimPathContent> items = new ArrayList<>();

    public void addElement(TrimPathContent element) {
        items.add(element);
    }

    public void applyToPath(Path path) {
        // With no elements, the path is left unchanged.
        for (int count = items.size() - 1; count >= 0; count--) {
            Utils.applyTrimPathIfNeeded(path, items.get(count));
        }
    }
}
