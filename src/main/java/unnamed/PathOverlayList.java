package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class PathOverlayList {
    public List<PathElement> items = new ArrayList<>();

    public void addElement(PathElement element) {
        items.add(element);
    }

    /**
     * Elements are applied in reverse order, the last added first.
     */
    public void applyToPath(Path path) {
        for (int count = items.size() - 1; count >= 0; count--) {
            PathUtils.applyElement(path, items.get(count));
        }
    }
}
