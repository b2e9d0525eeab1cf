/*
 * Moves a view by offsets measured from the position recorded at its last layout, applying them
 * through ViewCompat.
 */
package unnamed;

import android.view.View;
import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;
    public int topOffset;
    public int leftOffset;

    public boolean verticalOffsetEnabled = true;
    public boolean horizontalOffsetEnabled = true;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void updateOffsets() {
        // Shifts by wanted minus current offset: layoutTop 100, top 130, topOffset 10 gives 10 -
        // 30 = -20, so top becomes 110.
        ViewCompat.offsetTopAndBottom(view,topOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view,leftOffset - (view.getLeft() - layoutLeft));
    }

    public int getLayoutTop() {
        return layoutTop;
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * Must run after each layout pass, before offsets are applied, or they are measured from a
     * stale or zero baseline.
     */
    public void onViewLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
    }

    public boolean setLeftOffset(int offset) {
        // Returns true only when the axis is enabled and the value changed; an unchanged value
        // moves nothing.
        if (horizontalOffsetEnabled && leftOffset != offset) {
            leftOffset = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    public boolean setTopOffset(int offset) {
        if (verticalOffsetEnabled && topOffset != offset) {
            topOffset = offset;
            updateOffsets();
            return true;
        }
        return false;
    }
}
