/*
 * Callback for code that draws itself onto a given Android Canvas.
 */
package unnamed;

import android.graphics.Canvas;

@SuppressWarnings("unused")
public interface CanvasPainter {
    void draw(Canvas canvas);
}
