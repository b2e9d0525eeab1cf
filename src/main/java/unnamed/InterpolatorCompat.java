/*
 * Creates a cubic Bezier interpolator from two control points: PathInterpolator on Lollipop and
 * later, LegacyPathInterpolator on older releases.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class InterpolatorCompat {
    public static Interpolator createInterpolator(float cx1, float cy1, float cx2, float cy2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(cx1, cy1, cx2, cy2);
        } else {
            return new LegacyPathInterpolator(cx1, cy1, cx2, cy2);
        }
    }
}
