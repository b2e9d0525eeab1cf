/*
 * Mutable holder for a list of points and an integer index; getPoints returns the live list.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointSeries {

    public List<PointF> points = new ArrayList<PointF>();
    public int index;

    public List<PointF> getPoints() {
        return points;
    }

    public int getIndex() {
        return index;
    }
}
