package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales an activity's display metrics so that a layout drawn for a design of the given width (or
 * height) in dp fills the screen: the density becomes screen pixels / design dp.
 */
public final class ScreenAdapter {
    private ScreenAdapter() {
    }

    public static void adapt(Activity activity, float designSizeDp, boolean baseOnWidth) {
        // A null activity or a non-positive design size leaves the metrics unchanged.
        if (activity == null || designSizeDp <= 0) {
            return;
        }
        // The system's metrics, not the activity's, so repeated calls start from the real screen
        // rather than an already scaled one.
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float screen = baseOnWidth ? system.widthPixels : system.heightPixels;
        if (screen <= 0) {
            return;
        }
        // E.g. 1080 px wide on a 360 dp design gives density 3 and densityDpi 480.
        float density = screen / designSizeDp;
        // Keeps the user's font scale: scaledDensity keeps the system's ratio to density.
        float scaledDensity = density * (system.scaledDensity / system.density);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
