/*
 * Callback taking a fling's down and up events and x and y velocities, returning a boolean.
 */
package unnamed;

import android.view.MotionEvent;

public interface FlingListener {
    boolean onFling(MotionEvent down, MotionEvent up, float vX, float vY);
}
