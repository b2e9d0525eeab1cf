package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether a window's screen has a cutout (notch) and where, from the window's insets.
 */
public final class DisplayCutoutHelper {
    private static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();

    public static DisplayCutoutHelper getInstance() {
        return INSTANCE;
    }

    private DisplayCutoutHelper() {
    }

    public boolean hasCutout(Window window) {
        return !getCutoutRects(window).isEmpty();
    }

    /**
     * The cutout areas in window coordinates; empty before the window is attached, below
     * Android 9, or on a screen without one.
     */
    public List<Rect> getCutoutRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return rects;
        View decor = window.getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) return rects;
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            rects.addAll(cutout.getBoundingRects());
        }
        return rects;
    }
}
