/*
 * Linearly interpolates each edge between two Rects for animations. It writes into a supplied
 * reusable Rect when there is one and allocates a new Rect otherwise.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Rect 复用类
 */

public class RectEvaluator implements TypeEvaluator<Rect> {

    public Rect reuseRect;

    public RectEvaluator() {
    }

    public RectEvaluator(Rect reuseRect) {
        this.reuseRect = reuseRect;
    }

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        // Each edge moves by its difference times the fraction, truncated toward zero. For
        // example, left going from 0 to 10 at 0.25 gives 2.
        int newLeft = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
        int newTop = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
        int newRight = startValue.right + (int) ((endValue.right - startValue.right) * fraction);
        int newBottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);
        if (reuseRect == null) {
            return new Rect(newLeft, newTop, newRight, newBottom);
        } else {
            reuseRect.set(newLeft, newTop, newRight, newBottom);
            return reuseRect;
        }
    }
}
